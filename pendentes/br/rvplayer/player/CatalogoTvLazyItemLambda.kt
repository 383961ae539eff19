/*
 * Renders one category pill in a lazy TV list. It reads the Categoria at the given index, decides
 * from categoriaDelegate whether that category is the selected one, and draws it with PilulaTv.
 * The pill's modifier chains focus memory keyed by "cat:" plus the id with catalogoTvSeEscolhida,
 * which also receives pilulaEscolhida and the selection state. The selection callback is
 * remembered per state object and category.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class CatalogoTvLazyItemLambda(
    private val items: List<Categoria>,
    private val categoriaDelegate: MutableState<String?>,
    private val pilulaEscolhida: FocusRequester,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * The dirty-bit handling matches the grid cell. scope and index are compared only when the
     * caller left their bits clear, and the body is skipped through skipToGroupEnd when nothing is
     * marked changed.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 0b0110 == 0) {
            dirty = changed or (if (composer.changed(scope)) 0b0100 else 0b0010)
        }
        if (changed and 0b00110000 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
        }
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress())
                traceEventStart(-632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")

            val categoria = items[index]

            composer.startReplaceGroup(-1870225689)
            ScopeInvalidated@ run {
                val nome = categoria.nome
                // Reading categoriaDelegate.value during composition ties this pill to that state,
                // so a change of selection recomposes it. The pill counts as selected when the
                // value equals categoria.id.
                val selecionada = categoriaDelegate.value == categoria.id
                val bloqueada = categoria.bloqueada
                val descricao = categoria.nome
                val chaveDeFoco = "cat:" + categoria.id
                // memoriaDeFocoTv is applied first and catalogoTvSeEscolhida wraps its result, so
                // the modifier chain keeps that order.
                var modifierComFoco = memoriaDeFocoTv(Modifier, chaveDeFoco, null, composer, 6, 2)
                val escolhida = pilulaEscolhida
                modifierComFoco = catalogoTvSeEscolhida(modifierComFoco, escolhida, categoriaDelegate, categoria.id)
                val modifier = modifierComFoco
                var aoEscolher: Function0<Unit>
                composer.startReplaceGroup(1048050505)
                ReplaceGroup@ run {
                    // The callback is rebuilt when the state object or the category changes, or
                    // when the slot is still empty on first composition.
                    val mudou = composer.changed(categoriaDelegate) or composer.changed(categoria)
                    val lembrado = composer.rememberedValue()
                    val resultado = if (mudou || lembrado === Composer.Companion.Empty) {
                        val novo = CatalogoTvCategoria(categoria, categoriaDelegate)
                        composer.updateRememberedValue(novo)
                        novo
                    } else {
                        lembrado
                    }
                    aoEscolher = resultado as Function0<Unit>
                }
                composer.endReplaceGroup()
                // descricao repeats the category's nome, and bloqueada is passed through
                // unchanged.
                PilulaTv(nome, selecionada, aoEscolher, modifier, bloqueada, descricao, composer, 0, 0)
            }
            composer.endReplaceGroup()
            if (isTraceInProgress())
                traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
