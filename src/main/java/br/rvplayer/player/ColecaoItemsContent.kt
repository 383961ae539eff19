/*
 * Draws one cell of a reorderable lazy grid: it reads the item at the given index, registers it
 * with the reorder state under its key, and animates a lift while the cell is dragged. Long-press
 * dragging is turned off while TelaTv.ativa is true. A drop reports the keys mapped from local, so
 * local must already hold the moved order when the drag stops, or the old order is reported.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyGridState

class ColecaoItemsContent<T>(
    private val items: List<T>,
    val estado: ReorderableLazyGridState,
    val chave: (T) -> Any,
    val haptico: HapticFeedback,
    val aoSoltar: (List<Any>) -> Unit,
    val local: MutableState<List<T>>,
    val item: @Composable (T) -> Unit
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // items is the list captured at construction; an index outside it throws, so the grid's
        // item count must match this list.
        val coisa = this.items.get(index)
        with(scope) {
            // The same chave function produces the keys reported on drop, so the drag state and
            // the reported order use one key space.
            ReorderableItem(estado, chave(coisa)) { arrastando ->
                val elevacao by animateDpAsState(
                    if (arrastando) 14.dp else 0.dp,
                    Movimento.resposta(),
                    label = "elevacaoArrasto"
                )
                // Both animations use Movimento.resposta(); a dragged cell grows by 4 percent and
                // casts a 14 dp shadow, then settles back to 1.0 and 0 dp.
                val escala by animateFloatAsState(
                    if (arrastando) 1.04f else 1.0f,
                    Movimento.resposta(),
                    label = "escalaArrasto"
                )
                Box(
                    Modifier
                        .graphicsLayer {
                            scaleX = escala
                            scaleY = escala
                        }
                        .shadow(elevacao, RoundedCornerShape(12.dp))
                        .longPressDraggableHandle(
                            enabled = !TelaTv.ativa,
                            onDragStarted = { haptico.performHapticFeedback(HapticFeedbackType.LongPress) },
                            // Report the new order as the list of keys once the drag ends.
                            onDragStopped = { aoSoltar(local.value.map(chave)) }
                        )
                ) {
                    item(coisa)
                }
            }
        }
    }
}
