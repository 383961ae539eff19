/*
 * Click action that hands the id of one Categoria to definirCategoria on the chosen-category
 * state.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

internal class SelecionarCategoria(
    private val categoria: Categoria,
    private val categoriaEscolhida: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        definirCategoria(categoriaEscolhida, categoria.id)
    }
}
