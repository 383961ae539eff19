/*
 * Draws row i of a lazy grid as a NoAr, marked live when agora falls within its airing window.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class ItemContent18(private val items: List<*>, private val agora: Long) : kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, changed: Int) {
        val item = items.get(i) as NoAr
        // A fim of 0 means no end, so inicio 100, fim 0, agora 150 is live.
        LinhaDaGrade(item, item.inicio <= agora && (item.fim == 0L || item.fim > agora))
    }
}
