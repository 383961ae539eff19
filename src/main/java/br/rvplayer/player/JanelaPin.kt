/*
 * Shows a PIN entry for a protected category and checks each submission against the session's
 * parental PIN. A match clears the pending PIN action and runs acao. A miss sets an error text and
 * bumps a counter passed to the entry.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** A janela que pede o PIN do controle parental antes de executar [acao]. */
internal class JanelaPin(
    private val sessao: SessaoViewModel,
    private val acao: () -> Unit,
    private val erroPin: MutableState<String?>,
    private val tremorPin: MutableIntState,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
) {
    @Composable
    operator fun invoke(janela: ColumnScope) {
        // The submit callback is remembered with sessao and acao as keys, so it is rebuilt only
        // when one of them changes.
        EntradaDePin(
            "Categoria protegida",
            "Digite o PIN do controle parental.",
            erroPin.value,
            tremorPin.intValue,
            remember(sessao, acao) {
                { digitado: String ->
                    if (sessao.conferirPinParental(digitado)) {
                        // A ação pendente é limpa antes de ser executada.
                        acaoAposPin.value = null
                        // Since the pending action was cleared just before, acao runs with no
                        // pending action set.
                        acao()
                    } else {
                        erroPin.value = "PIN errado"
                        // Incrementing gives a new value on every wrong attempt, e.g. 0 → 1 → 2,
                        // so EntradaDePin sees a change even when the error text stays the same.
                        tremorPin.intValue += 1
                    }
                }
            },
            Modifier.focoInicialTv(),
        )
    }
}
