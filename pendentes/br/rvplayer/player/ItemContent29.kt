/*
 * Draws row i of the archive list as a NoAr, giving LinhaDoArquivo a click action that writes that
 * program into the shared doArquivoDelegate state.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache

class ItemContent29(private val items: List<*>, private val doArquivoDelegate: MutableState<*>) : kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, changed: Int) {
        // Any element that is not a NoAr throws ClassCastException here.
        val item = items.get(i) as NoAr
        // O clique e lembrado por programa e so recriado quando o programa muda
        val aoAbrir = composer.cache(composer.changed(item)) {
            // Nothing checks this cast at runtime, so the caller must pass a state that holds
            // NoAr.
            @Suppress("UNCHECKED_CAST")
            AbrirProgramaDoArquivo(item, doArquivoDelegate as MutableState<NoAr>)
        }
        LinhaDoArquivo(item, aoAbrir)
    }
}
