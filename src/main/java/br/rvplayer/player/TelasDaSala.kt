package br.rvplayer.player

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * A sala que acabou de ser criada: o código, o convite para mandar (o link leva a chave da sala),
 * quem já entrou, e a queda da conexão com o servidor, com tentar de novo e sair.
 */
@Composable
fun TelaCodigo(
    sala: EstadoSala,
    nome: String?,
    servidor: String,
    chave: ChaveDaSala?,
    reconectar: () -> Unit,
    sair: () -> Unit,
) {
    val ctx = LocalContext.current
    Column(
        Modifier.fillMaxSize().background(Cores.fundo).statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val codigo = sala.codigo
        if (codigo == null) {
            // Sem código ainda: abrindo a sala, ou a conexão caiu antes de ela abrir.
            if (sala.erro == null) IndicadorSync(0L, tamanho = 34.dp, fixo = true)
        } else {
            Text("Código da sala", style = Tipo.apoio.copy(color = Cores.fraco))
            CodigoSala(codigo)
            val convite = linkDaSala(codigo, chave)
            Text(convite, style = Tipo.miudo.copy(color = Cores.fraco))
            BotaoSolido("Enviar convite", {
                val envio = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, convite)
                ctx.startActivity(Intent.createChooser(envio, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }, modifier = Modifier.fillMaxWidth())
            Text(quemEstaNaSala(sala.nomes, nome, sala.pessoas), style = Tipo.corpo.copy(color = Cores.texto))
        }
        sala.erro?.let {
            CaixaDeErro(it)
            Text(servidor, style = Tipo.miudo.copy(color = Cores.apagado))
            BotaoSolido("Tentar de novo", reconectar, modifier = Modifier.fillMaxWidth())
        }
        BotaoVazado("Sair da sala", sair, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Entrar numa sala: cola o link do convite ou digita as quatro letras. O erro do servidor (código
 * que não existe) aparece aqui.
 */
@Composable
fun TelaEntrar(sala: EstadoSala, entrarNaSala: (ConviteDaSala) -> Unit, aoVoltar: () -> Unit) {
    var texto by remember { mutableStateOf("") }
    var naoEConvite by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(Cores.fundo).statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        BotaoVoltar(aoVoltar)
        Text("Entrar numa sala", style = Tipo.titulo.copy(color = Cores.texto))
        CampoLinha(texto, { texto = it; naoEConvite = false }, "Link do convite ou código")
        CaixaDeErro(if (naoEConvite) "Esse código não existe. Confira o link ou as quatro letras." else sala.erro)
        BotaoSolido("Entrar", {
            val convite = texto.conviteDoTexto()
            naoEConvite = convite == null
            convite?.let(entrarNaSala)
        }, habilitado = texto.isNotBlank(), modifier = Modifier.fillMaxWidth())
    }
}
