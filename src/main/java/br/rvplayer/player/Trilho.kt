/*
 * Draws a titled, horizontally scrolling row of cards inside Coluna, with an optional see-all
 * action; card width follows the session's grid setting.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Linha horizontal de cartoes roláveis (LazyRow) tolerante a lista vazia.
 */
@Composable
fun Trilho(
    titulo: String,
    itens: List<Cartao>,
    sessao: SessaoViewModel,
    aoTocar: (Cartao) -> Unit,
    estilo: EstiloDaFaixa = EstiloDaFaixa.COLECAO,
    aoVerTudo: (() -> Unit)? = null
) {
    // Every card in the row gets this width, 128dp when grandeNaGrade is set and 104dp otherwise.
    val largura = if (sessao.grandeNaGrade) 128.dp else 104.dp
    Coluna(titulo, estilo, acao = aoVerTudo) {
        // The same state drives both scrolling and the edge fade in esmaecerPontas, so they stay
        // in step.
        val estadoLista = rememberLazyListState()
        LazyRow(
            modifier = Modifier
                .focoRestauravel()
                .faixaTv()
                .esmaecerPontas(estadoLista),
            state = estadoLista,
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each chave must be unique within the row; an empty list just renders no cards.
            items(itens.size, key = { itens[it].chave }) { InicioTrilhoItem(itens, titulo, largura, sessao, aoTocar)(this, it) }
        }
    }
}
