/*
 * Bundles captured callbacks, list state, reorder state and haptics into one LazyGridScope
 * function, so it can be handed over as a grid's content block.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import sh.calvin.reorderable.ReorderableLazyGridState

// Grid content of ColecaoReordenavel; the body lives in SuaLista.kt.
class SuaListaExternalLambda41(
    val funcaoA: Function1<*, *>,
    val funcaoB: Function1<*, *>,
    val local: MutableState<*>,
    val funcaoC: Function1<*, *>,
    val estado: ReorderableLazyGridState,
    val haptico: HapticFeedback,
    val funcaoD: Function1<*, *>,
    val item: Function3<*, *, *, *>
) : Function1<LazyGridScope, Unit> {
    /**
     * Hands every captured value on unchanged, with the scope as the last argument.
     */
    override fun invoke(p0: LazyGridScope): Unit =
        colecaoReordenavelGrade(funcaoA, funcaoB, local, funcaoC, estado, haptico, funcaoD, item, p0)
}
