/*
 * Shows a list of cards as a lazy grid of covers, or the centered titulo text when the list is
 * empty. The grid builds only a growing prefix of the list, starting at 120 cards and adding 120
 * more whenever scrolling nears the end or the last built card is composed. Each card is matched
 * to an entry of historico, and hidden or selected keys change how the card is drawn. Focus
 * restoration on TV receives all card keys together with a scroll-to-index function.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private const val VISIVEIS_INICIAIS_GRADE = 120

@Composable
private fun GradeDeCapas(
    origem: Any?,
    itens: List<Cartao>,
    selecionados: Set<String>,
    ocultos: Set<String>,
    historico: List<ItemHistorico>,
    ativo: Boolean,
    cardGrande: Boolean,
    ampliado: Boolean,
    paddingInferior: Dp,
    paddingTopo: Dp = 0.dp,
    titulo: String,
    conta: Conta,
    epg: CacheDeEpg,
    onClick: (Cartao) -> Unit,
    onLongClick: (Cartao) -> Unit,
    onFocus: (Cartao) -> Unit,
) {
    // Keeps only the first entry of each history group, so the input order decides which entry
    // counts as the latest. Series entries are grouped by serieId, or by the episode streamId when
    // serieId is blank. Other entries are grouped by chave.
    val ultimo = remember(historico) {
        historico.groupBy {
            if (it.tipo == "series") {
                if (it.serieId.isBlank()) "episode:${it.streamId}" else "series:${it.serieId}"
            } else it.chave
        }
            .mapValues { (_, itens) -> itens.first() }
    }
    val gridState = rememberLazyGridState()
    // Holds the keys of the whole list, not just the built prefix.
    val chavesVisiveis = remember(itens) { itens.map { it.chave } }
    // Remembered per gridState so RestaurarVizinhoTv keeps getting the same lambda across
    // recompositions.
    val irParaIndice = remember<suspend (Int) -> Unit>(gridState) { { index -> gridState.scrollToItem(index) } }
    // Grade do menu da TV: ao voltar, o GRID devolve o foco pra posição que o usuário estava.
    RestaurarVizinhoTv(origem, chavesVisiveis, irParaIndice)
    // Returns before the paging state below is created, so an empty list has no grid and no
    // counter.
    if (itens.isEmpty()) {
        Box(
            Modifier
                .fillMaxSize()
                .padding(top = paddingTopo)
                .padding(30.dp),
            contentAlignment = Alignment.Center
        ) { Text(titulo, style = Tipo.miudo, textAlign = TextAlign.Center) }
        return
    }
    // Só monta as primeiras capas; pede mais ao aproximar do fim da rolagem.
    var visiveis by rememberSaveable(itens) { mutableStateOf(VISIVEIS_INICIAIS_GRADE) }
    LaunchedEffect(gridState, itens) {
        // Emits the index of the last visible cell, or 0 when nothing is laid out yet.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { ultimo ->
                when {
                    // Stops growing once the prefix covers the whole list.
                    itens.size <= visiveis -> Unit
                    // With visiveis at 120, reaching index 90 raises the limit to 240.
                    ultimo >= visiveis - 30 -> visiveis += VISIVEIS_INICIAIS_GRADE
                }
            }
    }
    val visíveis = remember(itens, visiveis) { itens.take(visiveis) }
    // Sets the minimum cell width from the two size flags: 190, 150, 142 or the default 104 dp.
    val minimoCard = if (cardGrande) {
        if (ampliado) 190.dp else 150.dp
    } else if (ampliado) {
        142.dp
    } else {
        104.dp
    }
    LazyVerticalGrid(
        // A contagem de colunas segue a largura disponível.
        columns = GridCells.Adaptive(minimoCard),
        modifier = Modifier
            .focoRestauravel()
            .faixaTv(),
        state = gridState,
        contentPadding = PaddingValues(
            start = 18.dp,
            end = 18.dp,
            top = 6.dp + paddingTopo,
            bottom = paddingInferior,
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Cards use chave as the grid item key, so keys must be unique within the list.
        itemsIndexed(visíveis, key = { _, c -> c.chave }) { idx, cartao ->
            // Último item visível → pede a próxima página (enquanto houver mais).
            if (idx == visíveis.lastIndex && itens.size > visíveis.size) {
                androidx.compose.runtime.LaunchedEffect(cartao.chave) { visiveis += VISIVEIS_INICIAIS_GRADE }
            }
            // Capa de série: o histórico é buscado pelo `serieId`; demais tipos buscam por chave exata.
            val historicoItem = if (cartao.tipo == "series") {
                // Scans every grouped entry for each series card, comparing serieId with the
                // card's streamId.
                ultimo.values.firstOrNull { it.tipo == "series" && it.serieId == cartao.streamId }
            } else {
                ultimo[cartao.chave]
            }
            Box {
                CartaoPeca(
                    cartao = cartao,
                    historico = historicoItem,
                    hero = cardGrande,
                    conta = conta,
                    epg = epg,
                    focoInicial = ativo && idx == 0,
                    indice = idx,
                    aoFocar = onFocus,
                    onClick = { onClick(cartao) },
                    onLongClick = { onLongClick(cartao) },
                    selecionado = cartao.chave in selecionados,
                )
                // Dims a hidden card and puts a red border and an OCULTO label over it.
                if (cartao.chave in ocultos) Box(Modifier.matchParentSize().background(Preto.copy(.58f)).border(1.5.dp, Vermelho, RoundedCornerShape(base.r))) { Text("OCULTO", Modifier.align(Alignment.BottomStart).padding(4.dp), style = Caps.copy(color = Ocre)) }
            }
        }
        // Rodapé "carregando mais" quando ainda há itens além do limite.
        if (visíveis.size < itens.size) {
            item(key = "loading-more") {
                Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Movie, null, tint = OcreDeep, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}
