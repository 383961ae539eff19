/*
 * Composes the pill for item i of a captured category list. It looks up the Categoria at that
 * index, shows its nome, and marks it selected when the captured selection equals its id. Its
 * click runs an EscolherCategoriaDaFaixa, which is remembered and rebuilt only when aoEscolher or
 * the category changes. The typed invoke first adds flags to i1 for scope and index changes, then
 * lets shouldExecute decide between composing and skipping.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

class CatalogoKtFaixaDeCategoriasItemsDefault4(list: List<*>, s: String?, function: Function1<String, Unit>) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    @JvmField val `$items`: List<*> = list
    @JvmField val `$selecionada$inlined`: String? = s
    @JvmField val `$aoEscolher$inlined`: Function1<String, Unit> = function

    override fun invoke(o: Any?, o1: Any?, o2: Any?, o3: Any?): Any? {
        invoke(o as LazyItemScope, (o1 as Number).toInt(), o2 as Composer, (o3 as Number).toInt())
        return Unit
    }

    fun invoke(scope: LazyItemScope, i: Int, composer: Composer, i1: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var i2: Int
        // Mark which arguments changed since the last composition
        if ((i1 and 6) == 0) {
            i2 = (if (composer.changed(scope)) 4 else 2) or i1
        } else {
            i2 = i1
        }
        // The index gets the same treatment under mask 0x30, adding 32 when changed or 16 when
        // unchanged.
        if ((i1 and 0x30) == 0) {
            i2 = i2 or if (composer.changed(i)) 32 else 16
        }
        // The first argument is false only when (i2 and 0x93) is exactly 146. For example, i1 =
        // 128 with scope and index unchanged gives i2 = 128 or 2 or 16 = 146, so a skip is
        // allowed, while i1 = 0 gives 18 and the body runs.
        if (composer.shouldExecute((i2 and 0x93) != 146, i2 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, i2, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // An index outside items, or an element that is not a Categoria, throws here.
            val categoria = `$items`.get(i) as Categoria
            composer.startReplaceGroup(-1573712743)
            val nome = categoria.nome
            val areEqual = `$selecionada$inlined` == categoria.id
            composer.startReplaceGroup(1334709510)
            // Using or instead of || makes both changed calls run on every pass, so each records
            // its value even when the first already reports a change.
            val z = composer.changed(`$aoEscolher$inlined`) or composer.changed(categoria)
            var o = composer.rememberedValue()
            if (z || o === Composer.Empty) {
                o = EscolherCategoriaDaFaixa(`$aoEscolher$inlined`, categoria)
                composer.updateRememberedValue(o)
            }
            val function = o as Function0<*>
            composer.endReplaceGroup()
            DesignKt.Pilula(nome, areEqual, null, function, composer, 0, 4)
            // This closes the outer group opened before the name lookup; the inner group was
            // closed two lines above, so the nesting stays balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
