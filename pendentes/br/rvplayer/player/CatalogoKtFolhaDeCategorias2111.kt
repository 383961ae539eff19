/*
 * Draws the "Todas" row at the top of the category sheet, showing the total title count and
 * marking the row selected when the captured selection is "@todas". Below the row it places a list
 * separator. Clicking the row passes the escolha state and "@todas" to
 * CatalogoKt.FolhaDeCategorias$lambda$98. The click lambda is remembered with no key.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class CatalogoKtFolhaDeCategorias2111(i: Int, s: String?, state: MutableState<String>) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField val `$totalDeTitulos`: Int = i
    @JvmField val `$selecionada`: String? = s
    @JvmField val `$escolha$delegate`: MutableState<String> = state

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        invoke(o as LazyItemScope, o1 as Composer, (o2 as Number).toInt())
        return Unit
    }

    fun invoke(`$this$item`: LazyItemScope, composer: Composer, i: Int) {
        // The body is skipped only when (i and 0x11) == 16 and the composer is skipping, for
        // example i = 16; i = 0 always composes.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(952167229, i, -1,
                        "br.rvplayer.player.FolhaDeCategorias.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Catalogo.kt:1049)")
            }
            val i1 = `$totalDeTitulos`
            val areEqual = `$selecionada` == "@todas"
            composer.startReplaceGroup(559364818)
            val state = `$escolha$delegate`
            var o = composer.rememberedValue()
            // Because only Composer.Empty triggers creation, the lambda is built once and keeps
            // the state object it captured on first composition for every later recomposition.
            if (o === Composer.Empty) {
                o = { CatalogoKt.`FolhaDeCategorias$lambda$98`(state, "@todas") }
                composer.updateRememberedValue(o)
            }
            val function = o as Function0<*>
            composer.endReplaceGroup()
            // Passes the label, the total count, the selected flag, false, and the cached lambda,
            // then the composer and two fixed Ints.
            CatalogoKt.LinhaDeCategoria("Todas", i1, areEqual, false, function, composer, 24582, 8)
            // The separator is drawn only after the "Todas" row, inside the same non-skipped
            // branch.
            CatalogoKt.SeparadorDeLista_kHDZbjc(0.0f, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
