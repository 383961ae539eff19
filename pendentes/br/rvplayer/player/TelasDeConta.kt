package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Login flow as a small state machine over PassoDeEntrada. Leaving aoCriarConta null removes every
 * way into the CRIAR step.
 */
@Composable
fun TelaLogin(
    erro: String?,
    ocupado: Boolean,
    aoEntrar: (email: String, senha: String) -> Unit,
    aoEntrarPeloCelular: (ListaRecebida) -> Unit,
    aoCriarConta: ((email: String, senha: String) -> Unit)? = null,
    emailAConfirmar: String? = null,
    aoReenviarConfirmacao: () -> Unit = {},
    aoEsquecerConfirmacao: () -> Unit = {},
    aoLimparErro: () -> Unit = {},
) {
    val ehTv = LocalEhTv.current
    // Passo e email sobrevivem à recriação da tela; as senhas não.
    var passo by rememberSaveable { mutableStateOf(PassoDeEntrada.BOAS_VINDAS) }
    var email by rememberSaveable { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var confirmacao by remember { mutableStateOf("") }

    // Chegou com um email a confirmar: vai direto para a tela de confirmar.
    LaunchedEffect(emailAConfirmar) {
        if (emailAConfirmar != null) {
            email = emailAConfirmar
            passo = PassoDeEntrada.CONFIRMAR
        }
    }

    // Toda navegação zera o erro anterior, para não carregá-lo até a tela
    // de destino.
    fun irPara(destino: PassoDeEntrada) {
        // Leaving CONFIRMAR by any route calls aoEsquecerConfirmacao, so the caller hears about it
        // whether the exit came from a button or the back key.
        if (passo == PassoDeEntrada.CONFIRMAR) aoEsquecerConfirmacao()
        aoLimparErro()
        passo = destino
    }

    // Botão voltar do aparelho sobe um degrau; nas Boas-vindas (ou ocupado)
    // fica com o sistema.
    BackHandler(enabled = passo != PassoDeEntrada.BOAS_VINDAS && !ocupado) {
        // CONFIRMAR steps back to ENTRAR, matching its aoVoltar. Every other step steps back to
        // Boas-vindas. While ocupado the back press goes to the system.
        irPara(
            when (passo) {
                PassoDeEntrada.CONFIRMAR -> PassoDeEntrada.ENTRAR
                else -> PassoDeEntrada.BOAS_VINDAS
            },
        )
    }

    // The content lambda branches on atual, not on passo. During the fade the outgoing screen
    // keeps drawing its own step instead of switching to the new one.
    AnimatedContent(
        targetState = passo,
        transitionSpec = {
            fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida())
        },
        label = "entrada",
    ) { atual ->
        when (atual) {
            // Creating an account is offered only off TV. Pairing is offered only on TV. A step
            // whose callback is null gets no entry point here.
            PassoDeEntrada.BOAS_VINDAS -> TelaBoasVindas(
                aoEntrar = { irPara(PassoDeEntrada.ENTRAR) },
                // Criar conta fica fora da TV; lá se entra pareando pelo celular.
                aoCriar = if (aoCriarConta != null && !ehTv) {
                    { irPara(PassoDeEntrada.CRIAR) }
                } else {
                    null
                },
                aoParear = if (ehTv) { { irPara(PassoDeEntrada.PAREAR) } } else { null },
            )
            // The trailing lambda returns to Boas-vindas through irPara, so the error is cleared
            // on the way out.
            PassoDeEntrada.PAREAR -> TelaParearTv(aoEntrarPeloCelular = aoEntrarPeloCelular) {
                irPara(PassoDeEntrada.BOAS_VINDAS)
            }
            PassoDeEntrada.ENTRAR -> FormularioDeConta(
                titulo = "Entrar",
                subtitulo = "Que bom te ver de novo.",
                aoVoltar = { irPara(PassoDeEntrada.BOAS_VINDAS) },
                ocupado = ocupado,
            ) {
                // Both email fields write through definirEmail. The value stored in email is that
                // function's result, not the raw keystroke.
                campoDeEmail(email, { email = definirEmail(it) }, erro, ocupado)
                Spacer(Modifier.height(10.dp))
                campoDeSenha(senha, { senha = it }, erro, "Senha", ocupado)
                mensagemDeErro(erro)

                Spacer(Modifier.height(18.dp))
                Button(
                    onClick = { aoEntrar(email.trim().lowercase(), senha) },
                    enabled = !ocupado,
                    modifier = Modifier.fillMaxWidth().testTag(TagDeTeste.BOTAO_ENTRAR),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Brush.horizontalGradient(listOf(Roxo, RoxoClaro)))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // While ocupado the spinner replaces the label and the button is disabled,
                        // so a second submit cannot start while the first is still pending.
                        if (ocupado) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = Color.White,
                            )
                        } else {
                            Text(
                                "Entrar",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }

                // Na TV não se cria conta por aqui.
                if (aoCriarConta != null && !ehTv) {
                    Spacer(Modifier.height(12.dp))
                    TextButton(
                        onClick = { irPara(PassoDeEntrada.CRIAR) },
                        enabled = !ocupado,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            // Respiro após o ponto, para o separador não andar
                            // colado numa palavra.
                            "Ainda não tem conta?  •  Criar conta",
                            color = RoxoClaro,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            PassoDeEntrada.CRIAR -> FormularioDeConta(
                titulo = "Criar conta",
                subtitulo = "Leva menos de um minuto.",
                aoVoltar = { irPara(PassoDeEntrada.BOAS_VINDAS) },
                ocupado = ocupado,
            ) {
                campoDeEmail(email, { email = definirEmail(it) }, erro, ocupado)
                Spacer(Modifier.height(10.dp))
                // "mín. 8" is only the field label. This screen sends senha and does not enforce
                // the length.
                campoDeSenha(senha, { senha = it }, erro, "Escolha uma senha (mín. 8)", ocupado)
                Spacer(Modifier.height(10.dp))
                campoDeSenha(confirmacao, { confirmacao = it }, erro, "Digite a senha de novo", ocupado)

                // Havendo erro, ele aparece no lugar do aviso do código.
                Text(
                    erro ?: "Enviaremos um código para você confirmar.",
                    color = MutedText,
                    modifier = Modifier.padding(top = 10.dp),
                )

                Spacer(Modifier.height(18.dp))
                Button(
                    onClick = { aoCriarConta?.invoke(email.trim().lowercase(), senha) },
                    enabled = !ocupado,
                    modifier = Modifier.fillMaxWidth().testTag(TagDeTeste.BOTAO_CRIAR),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Brush.horizontalGradient(listOf(Roxo, RoxoClaro)))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (ocupado) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = Color.White,
                            )
                        } else {
                            Text(
                                "Criar conta",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            }
            PassoDeEntrada.CONFIRMAR -> FormularioDeConta(
                titulo = "Confirme seu email",
                subtitulo = null,
                aoVoltar = { irPara(PassoDeEntrada.ENTRAR) },
                ocupado = ocupado,
            ) {
                // This shows the saved email, which is either what the user typed or the value
                // taken from emailAConfirmar.
                Text(
                    "Enviamos um link de confirmação para $email. Abra o email e toque " +
                        "no link. Depois, volte aqui e toque em Entrar.",
                    color = MutedText,
                )
                Spacer(Modifier.height(18.dp))
                // This button only navigates to ENTRAR and never calls aoEntrar. The user still
                // has to submit the password there.
                Button(
                    onClick = { irPara(PassoDeEntrada.ENTRAR) },
                    enabled = !ocupado,
                    modifier = Modifier.fillMaxWidth().testTag(TagDeTeste.BOTAO_ENTRAR),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Brush.horizontalGradient(listOf(Roxo, RoxoClaro)))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // There is no spinner here because this button does no work of its own.
                        Text(
                            "Entrar",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                TextButton(
                    onClick = aoReenviarConfirmacao,
                    enabled = !ocupado,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Reenviar o email de confirmação", color = RoxoClaro)
                }
            }
        }
    }
}
