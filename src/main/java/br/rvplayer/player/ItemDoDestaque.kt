package br.rvplayer.player

/** Um item de destaque, com o rótulo de exibição e o cartão. */
data class ItemDoDestaque(val rotulo: String, val cartao: Cartao)
