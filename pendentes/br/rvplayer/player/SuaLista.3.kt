package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyGridState

/**
 * Grade que se reordena sozinha. Segurar o item e arrastar troca a posição
 * na tela conforme ele passa por cima dos outros, e soltar grava a ordem
 * (pelo [aoSoltar], com os ids na nova sequência).
 */
@Composable
fun <T> ColecaoReordenavel(
    itens: List<T>,
    chave: (T) -> String,
    colunas: GridCells,
    bottomPadding: Dp,
    espaco: Dp,
    aoSoltar: (List<String>) -> Unit,
    paddingExtra: Dp = 0.dp,
    cabecalho: (LazyGridScope.() -> Unit)? = null,
    rodape: (LazyGridScope.() -> Unit)? = null,
    item: @Composable (T) -> Unit,
) {
    // cópia local que reflete a ordem enquanto o arrasto ainda está rolando —
    // só vira a ordem de verdade quando o dedo solta
    var local by remember(itens) { mutableStateOf(itens) }
    // The same state goes to both the grid and the drag state, so dragging follows the grid's real
    // item positions.
    val estadoGrade = rememberLazyGridState()
    val haptics = LocalHapticFeedback.current

    // Positions are looked up by key in local instead of taken from the grid, because grid indices
    // also count header and footer items. A key missing from local (a header or footer item)
    // leaves the order unchanged.
    val estadoArrasto = rememberReorderableLazyGridState(estadoGrade) { de, para ->
        val idxDe = local.indexOfFirst { chave(it) == de.key }
        val idxPara = local.indexOfFirst { chave(it) == para.key }
        if (idxDe >= 0 && idxPara >= 0) {
            // removeAt runs first, so idxPara indexes the shortened list. Moving index 1 to 3 in
            // [a,b,c,d] gives [a,c,d,b].
            local = local.toMutableList().apply { add(idxPara, removeAt(idxDe)) }
        }
    }

    LazyVerticalGrid(
        columns = colunas,
        state = estadoGrade,
        contentPadding = PaddingValues(start = 18.dp, top = 10.dp + paddingExtra, end = 18.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(espaco),
        horizontalArrangement = Arrangement.spacedBy(espaco),
    ) {
        cabecalho?.invoke(this)

        // Keys must be unique across the whole grid, header and footer included. With duplicate
        // ids, indexOfFirst would also always pick the first match.
        items(local, key = { chave(it) }) { pessoa ->
            ReorderableItem(estadoArrasto, key = chave(pessoa)) {
                // onDragStopped reads local when the finger lifts, so aoSoltar gets the final
                // order and not an intermediate one.
                Box(
                    Modifier.longPressDraggableHandle(
                        onDragStarted = { haptics.performHapticFeedback(HapticFeedbackType.LongPress) },
                        onDragStopped = { aoSoltar(local.map(chave)) },
                    )
                ) {
                    item(pessoa)
                }
            }
        }

        rodape?.invoke(this)
    }
}

/**
 * Aba Continuar: o que foi começado e não terminou, do ponto onde parou.
 * Em grade mostra cartões; fora dela, uma linha por item.
 */
@Composable
private fun ContinuarDaLista(
    lista: List<ItemHistorico>,
    emGrade: Boolean,
    bottomPadding: Dp,
    paddingExtra: Dp,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenu: (ItemHistorico) -> Unit,
    aoSoltar: (List<String>) -> Unit,
) {
    // An empty list shows the placeholder and returns before any grid is built.
    if (lista.isEmpty()) {
        Vazio("Nada começado ainda", "O que você parar no meio aparece aqui, de onde parou.")
        return
    }

    val colunas = if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) 260.dp else 160.dp) else GridCells.Fixed(1)

    ColecaoReordenavel(
        itens = lista,
        chave = { it.id },
        colunas = colunas,
        bottomPadding = bottomPadding,
        espaco = 12.dp,
        aoSoltar = aoSoltar,
        paddingExtra = paddingExtra,
    ) { item ->
        if (emGrade) {
            CartaoContinuar(item, Modifier, { aoRetomar(item) }, { aoMenu(item) }, rotuloDoTipo(item.tipo))
        } else {
            LinhaContinuar(item, { aoRetomar(item) }, { aoMenu(item) }, rotuloDoTipo(item.tipo))
        }
    }
}
