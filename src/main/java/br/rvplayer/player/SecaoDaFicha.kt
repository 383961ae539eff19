/*
 * A section's type, title and cards, each rendered as one lazy-list row.
 */
package br.rvplayer.player

data class SecaoDaFicha(
    val tipo: TipoDeSecao,
    val titulo: String,
    val itens: List<Cartao>
)
