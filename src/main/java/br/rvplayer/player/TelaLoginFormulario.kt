/*
 * Renders the login form inside a column: email and password fields, an error box and the sign-in
 * button, followed by either TV options (pairing and text instructions) or phone options (password
 * link and account creation). The caller owns the email and password states; the form writes them
 * on each edit and reads them when submitting through the Done key or the button. While ocupado is
 * true, editing and every button are disabled. Step changes go through processarTelaLogin, which receives
 * the error and confirmation callbacks along with the step state.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** O formulario: campo de email, campo de senha, erro (se houver), Entrar e, fora do telao,
 * Esqueci a senha. Quando [aoCriarConta] vem cheio, abaixo de Esqueci a senha entra a linha
 * "Nao tem conta? Criar conta". Nada disso aparece no telao. */
@Composable
fun ColumnScope.TelaLoginFormulario(
    email: MutableState<String>,
    senha: MutableState<String>,
    erro: String?,
    ocupado: Boolean,
    aoEntrar: (email: String, senha: String) -> Unit,
    ehTv: Boolean,
    passo: MutableState<PassoDeEntrada>,
    aoLimparErro: () -> Unit,
    aoEsquecerConfirmacao: () -> Unit,
    aoCriarConta: ((email: String, senha: String) -> Unit)?,
) {
    CampoLinha(
        valor = email.value,
        aoMudar = { email.value = it.trim() },
        dica = "voce@email.com",
        senha = false,
        teclado = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        modificador = Modifier.focoInicialTv(),
        rotulo = "Email",
        habilitado = !ocupado,
    )
    Spacer(Modifier.height(18.dp))
    // Recomputed on each recomposition: "a@b" with password "x" when not busy gives true, and an
    // empty password gives false. Only the presence of '@' is checked.
    val podeEntrar = !ocupado && '@' in email.value && senha.value.isNotEmpty()
    CampoLinha(
        valor = senha.value,
        aoMudar = { senha.value = it },
        dica = "Sua senha",
        senha = true,
        teclado = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        acoes = KeyboardActions(onDone = {
            if (podeEntrar) aoEntrar(email.value, senha.value)
        }),
        rotulo = "Senha",
        habilitado = !ocupado,
    )
    Spacer(Modifier.height(18.dp))
    CaixaDeErro(erro)
    Spacer(Modifier.height(18.dp))
    BotaoSolido(
        texto = if (ocupado) "Entrando" else "Entrar",
        aoTocar = { aoEntrar(email.value, senha.value) },
        habilitado = podeEntrar,
        carregando = ocupado,
    )
    Spacer(Modifier.height(14.dp))
    if (ehTv) {
        // Na TV, a recuperacao de senha e so instruida; "Entrar pelo celular" leva ao pareamento.
        BotaoVazado(
            texto = "Entrar pelo celular",
            aoTocar = { processarTelaLogin(aoLimparErro, aoEsquecerConfirmacao, passo, PassoDeEntrada.PAREAR) },
            ativo = !ocupado,
        )
        Spacer(Modifier.height(14.dp))
        Text(
            "Esqueceu a senha? No celular, abra ${SITE_DO_APP}esqueci-senha",
            style = Tipo.apoio.copy(fontSize = 13.sp.tamanhoTv(16.sp)),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        // The handler is read during composition because a composition local cannot be read inside
        // the click lambda.
        val abrir = LocalUriHandler.current
        BotaoTexto(
            texto = "Esqueci a senha",
            aoTocar = { runCatching { abrir.openUri("${SITE_DO_APP}esqueci-senha") } },
            habilitado = !ocupado,
        )
        // Only whether aoCriarConta is non-null is checked here; the row moves to the CRIAR step.
        if (aoCriarConta != null) {
            LinhaDeTroca("Não tem conta?", "Criar conta", habilitado = !ocupado) {
                processarTelaLogin(aoLimparErro, aoEsquecerConfirmacao, passo, PassoDeEntrada.CRIAR)
            }
        }
    }
}
