/*
 * Draws two screens: a full-screen loading view and a sheet that says a room was closed. The
 * loading view stacks the brand, a spinning sync indicator and a message in a centred column. The
 * closed-room sheet shows the received reason with a note about the saved point and a return
 * button.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

/** Tela de carregamento do catálogo; cita de quem é o catálogo quando esse nome é conhecido. */
@Composable
private fun TelaCarregandoConteudo(incompleto: String?) {
    Box(
        Modifier.fillMaxSize().background(Cores.fundo),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Marca()
            Spacer(Modifier.height(26.dp))
            IndicadorSync(0L, tamanho = 34.dp, fixo = true)
            Spacer(Modifier.height(16.dp))
            // When incompleto is null the name is dropped, giving just "Carregando o catálogo".
            Text(
                if (incompleto != null) "Carregando o catálogo de $incompleto"
                else "Carregando o catálogo",
                style = Tipo.miudo,
            )
        }
    }
}

/**
 * Aviso de que a sala foi encerrada, com o motivo recebido; o ponto em que pararam
 * segue salvo em "Continuar assistindo".
 */
@Composable
internal fun AvisoDeFechamento(motivo: String, aoFechar: () -> Unit) {
    // aoFechar goes to Folha and to the button below, so both routes run the same callback.
    Folha(aoFechar) {
        Text("Sala encerrada", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(8.dp))
        // The reason is joined directly to text that starts with a space, so motivo should carry
        // its own closing punctuation. For example, "O anfitrião saiu." becomes "O anfitrião saiu.
        // O ponto…".
        Text(
            motivo + " O ponto em que vocês pararam está salvo em Continuar assistindo.",
            style = Tipo.apoio,
        )
        Spacer(Modifier.height(20.dp))
        BotaoSolido("Voltar ao catálogo", aoTocar = aoFechar)
    }
}
