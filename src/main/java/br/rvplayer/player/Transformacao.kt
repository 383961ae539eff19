package br.rvplayer.player

/** Escala e deslocamento que projetam o vídeo num alvo. */
data class Transformacao(val escala: Float, val dx: Float, val dy: Float)
