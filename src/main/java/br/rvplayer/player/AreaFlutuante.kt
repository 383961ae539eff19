package br.rvplayer.player

/** Limites da área flutuante: esquerda, topo, direita e base. */
data class AreaFlutuante(
    val esquerda: Float,
    val topo: Float,
    val direita: Float,
    val base: Float,
)
