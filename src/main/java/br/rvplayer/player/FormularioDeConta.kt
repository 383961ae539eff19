/*
 * Builds the create-account form inside a column: email, password and confirmation fields, an
 * error box, a submit button and a link back to the sign-in step. The caller owns the MutableState
 * values, and each recomposition reads them to work out the validation flags, while typing writes
 * back into them. Either the keyboard Done action or the button passes email and password to the
 * optional callback. Going back to ENTRAR runs through irPara, which clears the error and the
 * confirmation before changing the step.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Coluna de dentro do painel: email, senha, confirmação, erro e o botão de criar conta,
 * seguidos da linha que volta para o passo de entrar.
 */
@Composable
internal fun ColumnScope.FormularioCriarConta(
    ocupado: Boolean,
    email: MutableState<String>,
    aoCriarConta: ((String, String) -> Unit)?,
    erro: String?,
    aoLimparErro: () -> Unit,
    passo: MutableState<PassoDeEntrada>,
    limparConfirmacao: () -> Unit,
    senha: MutableState<String>,
    confirmacao: MutableState<String>,
) {
        // The short-password message appears only after typing starts, so an empty field shows no
        // error; for example, "abc" has length 3 and gives true.
        val senhaCurta =
            senha.value.isNotEmpty() && senha.value.length < 8
        // A mismatch is flagged only once the confirmation has text, so a blank confirmation shows
        // no message even though it still blocks podeCriar.
        val naoConfere =
            confirmacao.value.isNotEmpty() && confirmacao.value != senha.value
        // For example, "a@b" with password and confirmation both "12345678" gives true, while an
        // empty confirmation gives false.
        val podeCriar = !ocupado && email.value.contains('@') &&
            senha.value.length >= 8 &&
            confirmacao.value == senha.value

        // Trimming on each change drops spaces typed or pasted around the address before it is
        // stored.
        CampoLinha(
            valor = email.value,
            aoMudar = { email.value = it.trim() },
            dica = "voce@email.com",
            senha = false,
            teclado = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
            habilitado = !ocupado,
            rotulo = "Email",
        )
        Spacer(Modifier.height(18.dp))
        CampoLinha(
            valor = senha.value,
            aoMudar = { senha.value = it },
            dica = "Pelo menos 8 caracteres",
            senha = true,
            teclado = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next,
            ),
            erro = "Use pelo menos 8 caracteres.".takeIf { senhaCurta },
            habilitado = !ocupado,
            rotulo = "Senha",
        )
        Spacer(Modifier.height(18.dp))
        // The Done action checks podeCriar before calling aoCriarConta, so pressing Done on an
        // invalid form does nothing.
        CampoLinha(
            valor = confirmacao.value,
            aoMudar = { confirmacao.value = it },
            dica = "Repita a senha",
            senha = true,
            teclado = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            erro = "As senhas n\u00e3o s\u00e3o iguais.".takeIf { naoConfere },
            habilitado = !ocupado,
            acoes = KeyboardActions(
                onDone = { if (podeCriar) aoCriarConta?.invoke(email.value, senha.value) },
            ),
            rotulo = "Confirme a senha",
        )
        Spacer(Modifier.height(18.dp))
        CaixaDeErro(erro)

        Spacer(Modifier.height(18.dp))

        // The tap handler does not check podeCriar again and relies on habilitado to block taps,
        // and a null aoCriarConta makes the tap do nothing.
        BotaoSolido(
            texto = if (ocupado) "Criando conta" else "Criar conta",
            aoTocar = { aoCriarConta?.invoke(email.value, senha.value) },
            habilitado = podeCriar,
            carregando = ocupado,
        )

        Spacer(Modifier.height(14.dp))
        LinhaDeTroca(
            texto = "J\u00e1 tem conta?",
            textoBotao = "Entrar",
            habilitado = !ocupado,
            onClique = { irPara(aoLimparErro, limparConfirmacao, passo, PassoDeEntrada.ENTRAR) },
        )
    }

/** Limpa o erro e a confirmação pendente antes de trocar de passo. */
private fun irPara(
    aoLimparErro: () -> Unit,
    limparConfirmacao: () -> Unit,
    passo: MutableState<PassoDeEntrada>,
    destino: PassoDeEntrada,
) {
    // The step is changed only after the error and the confirmation have been cleared.
    aoLimparErro()
    limparConfirmacao()
    passo.value = destino
}
