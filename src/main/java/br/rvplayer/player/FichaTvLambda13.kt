package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Same icon and size as FichaTvLambda4; change both together when resizing.
 */
@Composable
fun FichaTvLambda13(color: Color) {
    IconeLinhas(Modifier.size(18.dp), color)
}
