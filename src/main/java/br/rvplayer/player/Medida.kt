package br.rvplayer.player

/** Uma medida: posição à esquerda, largura e altura. */
data class Medida(val esquerda: Float, val largura: Float, val altura: Float)
