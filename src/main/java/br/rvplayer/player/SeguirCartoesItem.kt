/*
 * Renders the card at a lazy-list index as a 100 dp cover. Clicking it closes and then opens that
 * card.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

class SeguirCartoesItem(private val items: List<Cartao>, private val secao: SecaoDaFicha, private val aoFechar: () -> Unit, private val aoAbrirCartao: (Cartao) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i]
        // Joins the section type name and the card key, for example seguir:T:k for type T and key
        // k.
        val s = "seguir:${secao.tipo.name}:${c.chave}"
        // Keyed on all three inputs, so the same click object is kept across recompositions until
        // one of them changes.
        val function = remember(aoFechar, aoAbrirCartao, c) {
            SeguirCartaoAoClicar(aoFechar, aoAbrirCartao, c)
        }
        CapaTv(c, 100.dp, function, null, null, AcaoVazia, s)
    }

}
