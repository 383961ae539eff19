package br.rvplayer.player

/**
 * Os marcos da página: a posição da barra e a do vídeo.
 */
private class MarcosDaPagina(val barra: Float, val video: Float)
