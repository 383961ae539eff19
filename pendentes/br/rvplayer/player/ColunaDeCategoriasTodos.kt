package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ColunaDeCategoriasTodos(
    private val total: Int,
    private val escolhida: String?,
    private val aoEscolher: (String?) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Same 0x11/0x10 test as the favourites row: changed = 0x10 with a skipping composer
        // leaves the previous output in place.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                480641796,
                changed,
                -1,
                "br.rvplayer.player.ColunaDeCategorias.<anonymous>.<anonymous>.<anonymous> (TelaAoVivo.kt:196)"
            )
        }
        composer.startReplaceGroup(728798531)
        val invalid = composer.changed(aoEscolher)
        var rememberedValue = composer.rememberedValue()
        // Rebuilt only when aoEscolher changes or the slot is empty, keeping one click lambda
        // across recompositions.
        if (invalid || rememberedValue === Composer.Empty) {
            rememberedValue = { aoEscolher("@todos") }
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceGroup()
        ItemDeCategoria(
            "Todos",
            total,
            escolhida == "@todos",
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
