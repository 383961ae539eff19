/*
 * A composable sheet that steps a profile PIN through a small state machine held in remembered
 * state. With a stored PIN it starts at ATUAL, which checks the entry and then either moves to
 * NOVO or finishes with null. Without a stored PIN it starts at NOVO. NOVO keeps the first entry,
 * and CONFIRMAR compares the second against it, finishing with the new PIN or sending the user
 * back to NOVO. From ATUAL a link opens SENHA, where conferirSenha checks the account password
 * asynchronously before aoEsquecer runs.
 */
package br.rvplayer.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * O PIN dum perfil.
 *
 * Uma folha só, quatro estados: pede o atual, põe o novo, confirma, e "Esqueci o PIN",
 * que entra com a SENHA da conta e tira o PIN.
 */
@Composable
fun FolhaDePinDoPerfil(
    titulo: String,
    /** O PIN que o perfil já tem, ou null. Sem ele, a folha só cria o novo. */
    guardado: String?,
    /**
     * Com o PIN atual certo, segue para criar um novo; senão, conclui com null.
     */
    criarNovo: Boolean,
    conferirSenha: suspend (senha: String) -> Boolean,
    aoConcluir: (String?) -> Unit,
    aoEsquecer: () -> Unit,
    aoFechar: () -> Unit,
) {
    // The state is remembered without keys, so the starting step is chosen once from guardado, and
    // a later change to guardado does not move the sheet.
    val passo = remember { mutableStateOf(if (guardado != null) PassoDoPin.ATUAL else PassoDoPin.NOVO) }
    val primeiro = remember { mutableStateOf("") }
    val erro = remember { mutableStateOf<String?>(null) }
    val tremor = remember { mutableIntStateOf(0) }
    val senha = remember { mutableStateOf("") }
    val conferindo = remember { mutableStateOf(false) }
    val escopo = rememberCoroutineScope()
    // Each failure also bumps tremor, so EntradaDePin gets a new value even when the same message
    // repeats.
    fun errou(msg: String) { erro.value = msg; tremor.intValue++ }
    // Every move through here clears the previous step's error.
    fun irPasso(pin: PassoDoPin) { erro.value = null; passo.value = pin }
    Folha(aoFechar) {
        when (passo.value) {
            PassoDoPin.ATUAL -> EntradaDePin(titulo, "Digite o PIN deste perfil.",
                erro.value, tremor.intValue, {
                    // A wrong PIN keeps the user on ATUAL; a right one leads to NOVO when
                    // criarNovo is set, and otherwise to aoConcluir(null).
                    if (!CadeadoDePin.confere(it, guardado)) errou("PIN errado")
                    else if (criarNovo) irPasso(PassoDoPin.NOVO)
                    else aoConcluir(null)
                }, Modifier.focoInicialTv(passo.value))
            // The caller's title is used only when creating a first PIN; replacing an existing one
            // shows "PIN novo" instead.
            PassoDoPin.NOVO -> EntradaDePin(if (guardado == null) titulo else "PIN novo",
                "Quatro dígitos. Ele é pedido sempre que alguém escolher este perfil.",
                erro.value, tremor.intValue, {
                    // The first entry is kept for CONFIRMAR, and any later pass through NOVO
                    // overwrites it.
                    primeiro.value = it
                    irPasso(PassoDoPin.CONFIRMAR)
                }, Modifier.focoInicialTv(passo.value))
            PassoDoPin.CONFIRMAR -> EntradaDePin("Mais uma vez",
                "Pra conferir que é esse mesmo.", erro.value, tremor.intValue, {
                    // On a mismatch, passo is set directly rather than through irPasso, so the
                    // error survives into NOVO. For example, entering 1234 and then 4321 returns
                    // to NOVO with the mismatch message showing.
                    if (it == primeiro.value) aoConcluir(it)
                    else { errou("Os dois não batem. Comece de novo."); passo.value = PassoDoPin.NOVO }
                }, Modifier.focoInicialTv(passo.value))
            PassoDoPin.SENHA -> Column {
                // Tirar o PIN esquecido exige a senha da conta.
                Text("Esqueceu o PIN?", style = Tipo.titulo.copy(fontSize = 18.sp))
                Spacer(Modifier.height(8.dp))
                Text("Digite a senha da conta para tirar o PIN deste perfil.", style = Tipo.apoio)
                Spacer(Modifier.height(18.dp))
                CampoLinha(senha.value, { senha.value = it }, "Senha da conta",
                    senha = true, modificador = Modifier.focoInicialTv(passo.value)
                )
                erro.value?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(it, style = Tipo.miudo.copy(color = Cores.erro))
                }
                Spacer(Modifier.height(18.dp))
                // The button stays disabled while the field is blank or a check is running, so
                // only one check can be in flight at a time.
                BotaoSolido(if (conferindo.value) "Conferindo" else "Tirar o PIN",
                    aoTocar = {
                        conferindo.value = true
                        escopo.launch {
                            // Any exception from conferirSenha counts as a wrong password.
                            // conferindo is reset before the result is acted on, which re-enables
                            // the button.
                            val ok = runCatching { conferirSenha(senha.value) }.getOrDefault(false)
                            conferindo.value = false
                            // Unlike errou, this path sets only the message and leaves tremor
                            // unchanged.
                            if (ok) aoEsquecer() else erro.value = "Senha errada"
                        }
                    },
                    habilitado = senha.value.isNotBlank() && !conferindo.value
                )
            }
        }
        // The link exists only on ATUAL, and nothing in SENHA leads back to ATUAL.
        if (passo.value == PassoDoPin.ATUAL) {
            Spacer(Modifier.height(16.dp))
            Text(
                "Esqueci o PIN",
                modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally).focoTv()
                    .clickable { irPasso(PassoDoPin.SENHA) }
                    .padding(8.dp),
                style = Tipo.miudo.copy(color = Cores.acento, fontWeight = FontWeight.Medium),
                textAlign = TextAlign.Center
            )
        }
    }
}
