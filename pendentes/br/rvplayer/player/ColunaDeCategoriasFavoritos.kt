/*
 * Renders the fixed "Favoritos" row of the category column with the favourites count, highlighted
 * when escolhida equals the "@favoritos" marker. Tapping it passes that same marker to aoEscolher,
 * so the string must match on both sides for the row to show as selected.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ColunaDeCategoriasFavoritos(
    private val favoritos: Int,
    private val escolhida: String?,
    private val aoEscolher: (String?) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skips when changed masked by 0x11 equals 0x10 and the composer is skipping: changed =
        // 0x10 keeps the previous output, while changed = 0x11 has bit 0 set and runs the body.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1441547639,
                changed,
                -1,
                "br.rvplayer.player.ColunaDeCategorias.<anonymous>.<anonymous>.<anonymous> (TelaAoVivo.kt:202)"
            )
        }
        composer.startReplaceGroup(728805740)
        val invalid = composer.changed(aoEscolher)
        var rememberedValue = composer.rememberedValue()
        // The click lambda is rebuilt only when aoEscolher differs or the slot is still empty, so
        // ItemDeCategoria receives the same instance between recompositions.
        if (invalid || rememberedValue === Composer.Empty) {
            rememberedValue = { aoEscolher("@favoritos") }
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        ItemDeCategoria(
            "Favoritos",
            favoritos,
            escolhida == "@favoritos",
            false,
            rememberedValue as () -> Unit,
            composer,
            6,
            8
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
