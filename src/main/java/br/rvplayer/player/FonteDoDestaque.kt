package br.rvplayer.player

/** Origem de itens do destaque, com rotulo e peso. */
internal class FonteDoDestaque(
    val rotulo: String,
    val itens: List<Cartao>,
    val peso: Int,
)
