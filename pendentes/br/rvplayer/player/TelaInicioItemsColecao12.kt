/*
 * Renders one element of the home-screen collections as a Trilho rail in COLECAO style, using the
 * Selecao at the given index in items. Before composing, it merges the caller's change bits with
 * composer checks on scope and index, and it skips the group when shouldExecute declines. When the
 * selection has a categoriaId, a remembered TelaInicioColecaoAberta instance becomes the rail's
 * extra action; otherwise that action is null.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

public class TelaInicioItemsColecao12(
    private val items: List<Any?>,
    private val sessao: SessaoViewModel,
    private val aoAbrirCartao: (Cartao) -> Unit,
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
        // The composer is asked about scope only when the caller left those bits at zero. For
        // example, changed = 0 with an unchanged scope adds 2, then an unchanged index adds 16,
        // giving dirty = 18.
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

            // Throws if index is outside items or if the element is not a Selecao.
            val item: Selecao = this.items.get(index) as Selecao
            composer.startReplaceGroup(-1222942391)
            val titulo: String = item.titulo
            val itens: List<Cartao> = item.itens
            val modelo: SessaoViewModel = this.sessao
            val aoAbrir: (Cartao) -> Unit = this.aoAbrirCartao
            val estilo: EstiloDaFaixa = EstiloDaFaixa.COLECAO
            val categoriaId: String? = item.categoriaId
            composer.startReplaceGroup(653291152)
            val aoVerTudo: (() -> Unit)?
            if (categoriaId == null) {
                aoVerTudo = null
            } else {
                composer.startReplaceGroup(1354476673)
                val instanciaMudou: Boolean = composer.changedInstance(item)
                val mudou: Boolean = composer.changed(categoriaId) or instanciaMudou
                var lembrado: Any? = composer.rememberedValue()
                // The callback is rebuilt when the Selecao instance or its categoriaId changes, or
                // when the slot still holds Composer.Empty on first composition; otherwise the
                // stored instance is reused.
                if (mudou || lembrado === Composer.Empty) {
                    lembrado = TelaInicioColecaoAberta(item, categoriaId)
                    composer.updateRememberedValue(lembrado)
                }

                @Suppress("UNCHECKED_CAST")
                aoVerTudo = lembrado as () -> Unit
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            Trilho(
                    titulo,
                    itens,
                    modelo,
                    aoAbrir,
                    estilo,
                    aoVerTudo,
                    composer,
                    SessaoViewModel.`$stable` shl 6 or 24576,
                    0,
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
