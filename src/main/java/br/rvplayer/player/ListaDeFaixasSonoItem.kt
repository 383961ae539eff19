/*
 * List entry for the sleep timer; it shows as selected while temSono is true, and clicking only
 * calls aoAbrirSono.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ListaDeFaixasSonoItem(
    private val temSono: Boolean,
    private val aoAbrirSono: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OpcaoFaixa(
            "Timer de sono",
            temSono,
            { aoAbrirSono() },
        )
    }
}
