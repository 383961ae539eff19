package br.rvplayer.player

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/**
 * O conteúdo do modo-palco: a conversa empilhada sob o palco, com o
 * RecadoDaVoz acima da caixa de mensagem e, se o aparelho tiver
 * microfone, o botão de microfone ao lado do enviar.
 */
internal class PalcoEConversaContent(
    private val ctx: Context,
    private val minimizacao: TransicaoDoPlayer?,
    private val sync: SyncClient,
    private val conversa: State<List<MensagemDoChat>>,
    private val sessao: SessaoViewModel,
    private val vozDoOutro: State<VozDoOutro?>,
) {
    /**
     * The ColumnScope receiver is what makes Modifier.weight available below.
     */
    @Composable
    operator fun invoke(coluna: ColumnScope) = with(coluna) {
        // Read during composition, so a new message list recomposes this content.
        val minhaMensagens = conversa.value
        // Null leaves the slot beside send empty on devices without a microphone.
        val botaoMicrofone: (@Composable () -> Unit)? =
            if (temMicrofone(ctx)) {
                { BotaoDeMicrofone(sessao.voz) }
            } else {
                null
            }
        // weight(1f) gives the conversation the column's remaining space. navigationBarsPadding
        // follows imePadding and only adds inset not already consumed, so keyboard and navigation
        // bar padding do not stack.
        ConversaEmpilhada(
            mensagens = minhaMensagens,
            aoEnviar = { sync.enviarMensagem(it) },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .paginaQueSaiComOGesto(minimizacao)
                .imePadding()
                .navigationBarsPadding(),
            cimaDaCaixa = { RecadoDaVoz(sessao.voz, vozDoOutro.value) },
            aoLadoDoEnviar = botaoMicrofone,
        )
    }
}
