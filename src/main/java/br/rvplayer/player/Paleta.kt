package br.rvplayer.player

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** As cores usadas para desenhar a tela. */
@Immutable
data class Paleta(
    val fundo: Color,
    val superficie: Color,
    val elevada: Color,
    val linha: Color,
    val linha2: Color,
    val texto: Color,
    val fraco: Color,
    val apagado: Color,
    val sincronizado: Color,
    val alinhando: Color,
    val erro: Color,
)
