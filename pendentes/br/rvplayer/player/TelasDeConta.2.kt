package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Troca de passo na tela de login: executa [aoIniciar]; se o passo atual é
 * [PassoDeEntrada.CONFIRMAR], executa também [aoConfirmar]; por fim vai para [entrada].
 */
private fun processarTelaLogin(aoIniciar: () -> Unit, aoConfirmar: () -> Unit, passo: MutableState<PassoDeEntrada>, entrada: PassoDeEntrada) {
    // Order matters: aoIniciar runs first, and CONFIRMAR is checked before passo is overwritten,
    // so aoConfirmar runs only when leaving CONFIRMAR.
    aoIniciar()
    if (passo.value == PassoDeEntrada.CONFIRMAR) {
        aoConfirmar()
    }
    // Assigned last; setting it before the check would make it test the new step instead of the
    // one being left.
    passo.value = entrada
}

/**
 * Casca comum das telas de conta: botão Voltar no topo, título, subtítulo opcional
 * e o [conteudo] numa coluna rolável e centralizada.
 */
@Composable
private fun FormularioDeConta(titulo: String, subtitulo: String?, onVoltar: () -> Unit, ocupado: Boolean, conteudo: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .systemBarsPadding()
            .imePadding(), // sobe o formulário quando o teclado virtual aparece.
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Topo fixo: botão Voltar no canto esquerdo
        Row(
            Modifier
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Back is disabled while ocupado, so the screen can't be left mid-operation.
            BotaoVoltar(onClique = onVoltar, habilitado = !ocupado)
        }
        // Rolável; centralizado com largura máxima
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .widthIn(max = 480.dp)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(12.dp))

            Text(
                titulo,
                style = Tipo.titulo.copy(fontSize = 28.sp.tamanhoTv(32.sp), fontWeight = FontWeight.SemiBold),
            )
            // Without a subtitle, the title is followed directly by the 32dp gap.
            if (subtitulo != null) {
                Spacer(Modifier.height(6.dp))
                Text(subtitulo, style = Tipo.apoio.copy(fontSize = 14.5.sp.tamanhoTv(18.sp)))
            }

            Spacer(Modifier.height(32.dp))
            // Runs in this scrollable column's ColumnScope, so caller content scrolls with the
            // title.
            conteudo()
            Spacer(Modifier.height(32.dp))
        }
    }
}

// ---------------------------------------------------------------------
// Sub-composables privados de componentes compartilhados dentro das telas.
// ---------------------------------------------------------------------

@Composable
private fun LinhaDeTroca(texto: String, textoBotao: String, habilitado: Boolean, onClique: () -> Unit) {
    // Centered row with a hint followed by a text button; habilitado affects only the button.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texto, style = Tipo.apoio)
        BotaoTexto(
            texto = textoBotao,
            onClique = onClique,
            habilitado = habilitado,
        )
    }
}
