package br.rvplayer.player

/** Um item da fila, com seus votos. */
data class ItemDaFila(
    val id: String,
    val conteudo: Conteudo,
    val quem: String,
    val votos: Int = 0,
    val combinou: Boolean = false,
)
