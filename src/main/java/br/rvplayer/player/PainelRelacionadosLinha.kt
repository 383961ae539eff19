/*
 * Fills a lazy row with one card per section item, keyed by the item's chave; choosing a card
 * closes the sheet before opening that card.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.dp

// Row of related cards for one section of the sheet.
class PainelRelacionadosLinha(private val secao: SecaoDaFicha, private val aoFechar: () -> Unit, private val aoAbrir: (Cartao) -> Unit) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        var secao = secao
        // Compose lazy lists need distinct keys, so chave values must be unique within a section.
        lazyRow.items(secao.itens.size, { it -> secao.itens[it].chave }, { null })
        { it ->
            var it = it
            val cartao: Cartao = secao.itens[it]
            // For example, type X with key 7 gives rel:X:7.
            var foco = "rel:${secao.tipo.name}:${cartao.chave}"
            CapaTv(cartao, 88.dp, {
                aoFechar()
                aoAbrir(cartao)
            }, null, null, {}, foco)
        }
    }
}
