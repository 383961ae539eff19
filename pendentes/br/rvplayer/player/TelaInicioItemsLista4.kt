/*
 * Renders one element of the home-screen lists as a Trilho rail in LISTA style, taking the title
 * and cards from the Selecao at the given index. Change bits for scope and index are resolved
 * first, and when shouldExecute declines, the group is skipped. Every rail gets the same
 * aoAbrirSuaLista as its extra action.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

public class TelaInicioItemsLista4(
    private val items: List<Any?>,
    private val sessao: SessaoViewModel,
    private val aoAbrirCartao: (Cartao) -> Unit,
    private val aoAbrirSuaLista: () -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Resolves the change bits for the scope and index not yet known to the caller
        var dirty: Int = changed
        // Bits the caller already supplied are kept as they are; only missing ones trigger a
        // composer.changed check. An unchanged scope adds 2 and an unchanged index adds 16.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }

        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }

        if (composer.shouldExecute(
                    (dirty and 147) != 146,
                    dirty and 1,
                )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }

            // Fails with an exception when index is out of range or the element is not a Selecao.
            val item: Selecao = this.items.get(index) as Selecao
            composer.startReplaceGroup(-1224008016)
            Trilho(
                    item.titulo,
                    item.itens,
                    this.sessao,
                    this.aoAbrirCartao,
                    EstiloDaFaixa.LISTA,
                    this.aoAbrirSuaLista,
                    composer,
                    SessaoViewModel.`$stable` shl 6 or 24576,
                    0,
                )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping to the group end keeps this item's earlier output in place of recomposing
            // it.
            composer.skipToGroupEnd()
        }
    }
}
