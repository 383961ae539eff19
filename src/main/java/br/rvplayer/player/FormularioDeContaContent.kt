/*
 * Renders the message naming the address in email, then three actions: one moves the step to
 * ENTRAR, one resends the link, and one moves the step to CRIAR. Both step changes go through
 * processarTelaLogin with the same error-clearing and forget-confirmation callbacks. All three
 * actions are turned off while ocupado is true.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content shown after sign-up while waiting for the e-mail confirmation link.
@Composable
internal fun ColumnScope.FormularioDeContaContent(
    aoLimparErro: () -> Unit,
    passo: MutableState<PassoDeEntrada>,
    aoEsquecerConfirmacao: () -> Unit,
    ocupado: Boolean,
    aoReenviarConfirmacao: () -> Unit,
    email: MutableState<String>
) {
    Text(
        text = buildAnnotatedString {
            append("Enviamos um link para ")
            // email.value is read during composition, so the message updates whenever the shared
            // email state changes. Only the address itself is bold.
            withStyle(SpanStyle(color = Cores.texto, fontWeight = FontWeight.SemiBold)) { append(email.value) }
            append(". Toque nele e volte aqui para entrar.")
        },
        style = Tipo.apoio.copy(fontSize = 14.5.sp.tamanhoTv(18.sp), lineHeight = 21.sp.tamanhoTv(26.sp))
    )
    Spacer(modifier = Modifier.height(28.dp))
    BotaoSolido(
        texto = "Já confirmei, entrar",
        aoTocar = remember(aoLimparErro, passo, aoEsquecerConfirmacao) { { processarTelaLogin(aoLimparErro, aoEsquecerConfirmacao, passo, PassoDeEntrada.ENTRAR) } },
        habilitado = !ocupado
    )
    Spacer(modifier = Modifier.height(10.dp))
    // While ocupado, the label reads "Reenviando" and the button is inactive and shows loading, so
    // a resend cannot be started again until the busy flag clears.
    BotaoVazado(
        texto = if (ocupado) "Reenviando" else "Reenviar email",
        aoTocar = aoReenviarConfirmacao,
        ativo = !ocupado,
        carregando = ocupado
    )
    Spacer(modifier = Modifier.height(14.dp))
    LinhaDeTroca(
        texto = "Email errado?",
        textoBotao = "Usar outro",
        habilitado = !ocupado,
        onClique = remember(aoLimparErro, passo, aoEsquecerConfirmacao) { { processarTelaLogin(aoLimparErro, aoEsquecerConfirmacao, passo, PassoDeEntrada.CRIAR) } }
    )
}
