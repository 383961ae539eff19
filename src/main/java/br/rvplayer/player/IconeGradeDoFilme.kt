package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Same icon and size as IconeGradeDaSerie; change both together when resizing.
 */
@Composable
fun IconeGradeDoFilme(color: Color) {
    IconeGrade(Modifier.size(18.dp), color)
}
