/*
 * A titled card list; @JvmOverloads lets Java callers omit categoriaId and tipo.
 */
package br.rvplayer.player

data class Selecao @JvmOverloads constructor(
    val titulo: String,
    val itens: List<Cartao>,
    val categoriaId: String? = null,
    val tipo: String? = null
)
