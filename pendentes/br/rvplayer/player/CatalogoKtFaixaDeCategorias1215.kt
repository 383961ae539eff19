/*
 * Draws the pill that opens the category list, labelled with the current category name or
 * "Categoria" when there is none. The pill is marked selected exactly when a name exists. Its
 * click runs aoAbrirCategorias through a lambda that is remembered in the composer and rebuilt
 * only when that callback changes.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class CatalogoKtFaixaDeCategorias1215(s: String?, function: Function0<Unit>) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField val `$nomeDaCategoria`: String? = s
    @JvmField val `$aoAbrirCategorias`: Function0<Unit> = function

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        invoke(o as LazyItemScope, o1 as Composer, (o2 as Number).toInt())
        return Unit
    }

    fun invoke(`$this$item`: LazyItemScope, composer: Composer, i: Int) {
        // The body is skipped when bit 4 of i is set, bit 0 is clear, and the composer is
        // skipping; otherwise it composes.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1132183686, i, -1,
                        "br.rvplayer.player.FaixaDeCategorias.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Catalogo.kt:980)")
            }
            val s = `$nomeDaCategoria`
            // For example, nomeDaCategoria = "Filmes" gives label "Filmes" with z = true, and null
            // gives "Categoria" with z = false.
            val s1 = s ?: "Categoria"
            val z = s != null
            composer.startReplaceGroup(1334731693)
            val changed = composer.changed(`$aoAbrirCategorias`)
            val function = `$aoAbrirCategorias`
            var o = composer.rememberedValue()
            // The lambda reads function rather than the field, so it keeps the callback that was
            // current when it was built; this is why a change to aoAbrirCategorias forces a
            // rebuild.
            if (changed || o === Composer.Empty) {
                o = { function.invoke() }
                composer.updateRememberedValue(o)
            }
            val function1 = o as Function0<*>
            composer.endReplaceGroup()
            DesignKt.Pilula(s1, z, null, function1, composer, 0, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
