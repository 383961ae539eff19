package br.rvplayer.player

import androidx.compose.ui.graphics.Color

/** O branco do acesso TV — fixo, à parte do tema. */
object AcesoTv {
    val fundo = Color.White
    /**
     * A near-black content color keeps strong contrast on the white background.
     */
    val conteudo = Color(0xFF111111)
}
