package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class CatalogoKtFaixaDeCategorias1212(s: String?, function: Function1<String, Unit>) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField val `$selecionada`: String? = s
    @JvmField val `$aoEscolher`: Function1<String, Unit> = function

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        invoke(o as LazyItemScope, o1 as Composer, (o2 as Number).toInt())
        return Unit
    }

    fun invoke(`$this$item`: LazyItemScope, composer: Composer, i: Int) {
        // The body is skipped only when (i and 0x11) equals 16 and the composer is skipping. With
        // i = 16 it may skip; with i = 1 it always composes.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-997600997, i, -1,
                        "br.rvplayer.player.FaixaDeCategorias.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Catalogo.kt:965)")
            }
            val areEqual = `$selecionada` == "@todas"
            composer.startReplaceGroup(1334702347)
            val changed = composer.changed(`$aoEscolher`)
            val function = `$aoEscolher`
            var o = composer.rememberedValue()
            // The lambda is rebuilt only on a new aoEscolher or an empty slot, so recompositions
            // with the same callback reuse one instance.
            if (changed || o === Composer.Empty) {
                o = { function.invoke("@todas") }
                composer.updateRememberedValue(o)
            }
            val function1 = o as Function0<*>
            composer.endReplaceGroup()
            // The selected flag and the cached lambda are what make this pill reflect and change
            // the current selection.
            DesignKt.Pilula("Todos", areEqual, null, function1, composer, 6, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
