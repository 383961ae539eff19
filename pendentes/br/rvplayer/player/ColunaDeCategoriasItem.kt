/*
 * Renders one category row for the item at index, taking its name and blocked flag from the
 * Categoria and its count from the number of cards listed under its id in quantidades. Change
 * flags for scope and index decide whether the body runs, and a remembered click lambda sends the
 * category id to aoEscolher.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class ColunaDeCategoriasItem(
    private val items: List<Categoria>,
    private val quantidades: Map<String, List<Cartao>>,
    private val escolhida: String?,
    private val aoEscolher: (String?) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Compose change flags for the scope and index parameters
        var dirty = changed
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Only when dirty masked by 0x93 equals 0x92 (scope and index reported unchanged, bit 0x80
        // set, bit 0 clear) is the first argument false and the composer may skip; for dirty =
        // 0x12 the body runs.
        if (!composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
        }
        val item = items[index]
        composer.startReplaceGroup(1118299997)
        val nome = item.nome
        // A category with no entry in quantidades shows a count of 0 instead of failing.
        val size = quantidades[item.id]?.size ?: 0
        val selecionada = escolhida == item.id
        val bloqueada = item.bloqueada
        composer.startReplaceGroup(728817116)
        // Item is compared with equals here, so an equal but new Categoria keeps the stored
        // lambda.
        val invalid = composer.changed(aoEscolher) or composer.changed(item)
        var rememberedValue = composer.rememberedValue()
        if (invalid || rememberedValue === Composer.Empty) {
            rememberedValue = { aoEscolher(item.id) }
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        ItemDeCategoria(
            nome,
            size,
            selecionada,
            bloqueada,
            rememberedValue as () -> Unit,
            composer,
            0,
            0
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
