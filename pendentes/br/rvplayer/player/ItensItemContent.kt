/*
 * Renders one row of a lazy list of search texts: for each index it takes the string at that
 * position, remembers a click action built from that string and the shared search state, and draws
 * a LinhaTv whose content is built from the same string. Checks on whether scope and index changed
 * let the composer skip a row whose inputs are the same. The remembered action is rebuilt only
 * when the state object or the string changes, so recompositions reuse one action instance.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Linha de um texto de busca; ao ser escolhida, passa o texto para a busca. */
class ItensItemContent(
    private val items: List<*>,
    private val buscaDelegateInlined: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller has not already settled whether scope changed, the composer is asked and
        // the answer is merged into dirty.
        if (changed and 0x6 == 0) {
            dirty = dirty or
                    if (composer.changed(scope)) 0x4 else 0x2
        }
        // The same check for index, in its own pair of bits, so an unchanged index can let the row
        // skip.
        if (changed and 0x30 == 0) {
            dirty = dirty or
                    if (composer.changed(index)) 32 else 16
        }
        // When shouldExecute refuses, the else branch calls skipToGroupEnd and the row keeps what
        // it drew last time.
        if (composer.shouldExecute(
                dirty and 0x93 != 146,
                dirty and 1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws ClassCastException if the element is not a String; an index outside items
            // throws from the list.
            val query = items[index] as String
            composer.startReplaceGroup(-263750186)
            composer.startReplaceGroup(-424150059)
            // A plain or, not ||, so both changed calls run on every pass and the composer's slot
            // reads stay in step between recompositions.
            val mudou = composer.changed(buscaDelegateInlined) or composer.changed(query)
            var acao = composer.rememberedValue()
            // Composer.Empty means nothing has been stored yet, as on the first composition.
            if (mudou || acao == Composer.Empty) {
                acao = BuscaTvBuscaAcao(
                    query,
                    buscaDelegateInlined
                )
                composer.updateRememberedValue(acao)
            }
            // Closes only the inner group; the outer one closes after LinhaTv, so starts and ends
            // must stay paired in this order.
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            LinhaTv(
                acao as Function0<Unit>, null, null, false,
                rememberComposableLambda(
                    1263656036,
                    true,
                    BuscaTvLinhaConteudo(query),
                    composer,
                    54
                ), composer, 0x6000, 14
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
