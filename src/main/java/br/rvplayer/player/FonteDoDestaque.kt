package br.rvplayer.player

/** Origem de itens do destaque, com rotulo e peso. */
private class FonteDoDestaque(
    val rotulo: String,
    val itens: List<Cartao>,
    val peso: Int,
)
