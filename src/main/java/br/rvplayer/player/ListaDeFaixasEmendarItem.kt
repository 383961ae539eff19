/*
 * List entry for the auto-next-episode toggle; clicking passes the negation of autoProximo to the
 * callback, which holds the real state.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ListaDeFaixasEmendarItem(
    private val autoProximo: Boolean,
    private val aoTrocarAutoProximo: (Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OpcaoFaixa(
            "Emendar o próximo episódio",
            autoProximo,
            { aoTrocarAutoProximo(!autoProximo) },
        )
    }
}
