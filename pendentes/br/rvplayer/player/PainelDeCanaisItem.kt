/*
 * Renders one channel row for items[index]: it marks the row as favourite when favoritos holds the
 * card's chave, fetches a value for the card's id through lembrarNoAr, and builds remembered
 * lambdas that open or detail the card. The row is flagged as current when its id equals atual,
 * and a separator follows every row except the last of visiveis. Each remembered value sits in its
 * own replace group so slot positions stay aligned between passes.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

class PainelDeCanaisItem(
    private val items: List<Cartao>,
    private val favoritos: Set<String>,
    private val cacheEpg: CacheDeEpg,
    private val conta: Conta,
    private val aoAbrirCanal: (Cartao) -> Unit,
    private val aoDetalharCanal: ((Cartao) -> Unit)?,
    private val atual: String?,
    private val visiveis: List<Cartao>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C214@10657L26:LazyDsl.kt#428nma")
        // Compose change flags for the scope and index parameters
        var dirty = changed
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body may be skipped only when dirty masked by 0x93 equals 0x92; a changed scope or
        // index, or a set bit 0, makes it run.
        if (!composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1091073711,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
            )
        }
        val item = items[index]
        composer.startReplaceGroup(499222160)
        val contains = favoritos.contains(item.chave)
        val ar = lembrarNoAr(cacheEpg, conta, item.id, composer, 0)
        composer.startReplaceGroup(-1646448275)
        // changedInstance compares item by reference, so a new Cartao instance rebuilds the lambda
        // even if its contents are equal.
        val invalid = composer.changed(aoAbrirCanal) or composer.changedInstance(item)
        var rememberedValue = composer.rememberedValue()
        if (invalid || rememberedValue === Composer.Empty) {
            rememberedValue = { aoAbrirCanal(item) }
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1646446440)
        val invalid2 = composer.changed(aoDetalharCanal) or composer.changedInstance(item)
        var rememberedValue2 = composer.rememberedValue()
        if (invalid2 || rememberedValue2 === Composer.Empty) {
            // This lambda is built even without a detail handler and then does nothing when
            // called.
            rememberedValue2 = { aoDetalharCanal?.invoke(item) }
            composer.updateRememberedValue(rememberedValue2)
        }
        composer.endReplaceGroup()
        // The outer group wraps a branch whose inner group exists only when aoDetalharCanal is
        // non-null, so toggling the handler does not shift the slots of later calls.
        composer.startReplaceGroup(-1646443697)
        val detalharCanal = aoDetalharCanal
        // function0 is null when there is no detail handler, otherwise a remembered lambda calling
        // it with the item.
        val function0: (() -> Unit)? = if (detalharCanal == null) {
            null
        } else {
            composer.startReplaceGroup(950744481)
            val invalid3 = composer.changed(detalharCanal) or composer.changedInstance(item)
            var rememberedValue3 = composer.rememberedValue()
            if (invalid3 || rememberedValue3 === Composer.Empty) {
                rememberedValue3 = { detalharCanal(item) }
                composer.updateRememberedValue(rememberedValue3)
            }
            composer.endReplaceGroup()
            rememberedValue3 as () -> Unit
        }
        composer.endReplaceGroup()
        LinhaDeCanalNaGrade(
            item,
            contains,
            ar,
            rememberedValue as () -> Unit,
            rememberedValue2 as () -> Unit,
            function0,
            item.id == atual,
            composer,
            0,
            0
        )
        composer.startReplaceGroup(-1646440144)
        // Checked against visiveis, not items: with 5 visible cards lastIndex is 4, so indices 0
        // to 3 get a separator and index 4 does not; an empty visiveis gives -1 and no separator.
        if (index < visiveis.lastIndex) {
            SeparadorDeLista(8.dp, composer, 6, 0)
        }
        composer.endReplaceGroup()
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
