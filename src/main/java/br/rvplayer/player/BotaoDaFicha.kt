package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * principal defaults to false, so buttons are secondary unless marked.
 */
internal class BotaoDaFicha(
    val rotulo: String,
    val principal: Boolean = false,
    /** Ícone opcional; recebe a cor a usar. */
    val icone: (@Composable (Color) -> Unit)? = null,
    val aoTocar: () -> Unit,
)
