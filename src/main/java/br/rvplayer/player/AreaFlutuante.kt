package br.rvplayer.player

/** Limites da área flutuante: esquerda, topo, direita e base. */
internal data class AreaFlutuante(
    val esquerda: Float,
    val topo: Float,
    val direita: Float,
    val base: Float,
)
