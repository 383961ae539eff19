package br.rvplayer.player

/**
 * Private at file level, so only code in Tela.kt sees these screens.
 */
private enum class Tela { INICIO, CODIGO, ENTRAR, PLAYER }
