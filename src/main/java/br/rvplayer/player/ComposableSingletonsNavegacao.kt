/*
 * Holds a reusable composable lambda that draws IconeAssistirJunto at 20.dp in whatever color the
 * caller passes.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val iconeAssistirJunto: @Composable (Color) -> Unit = { cor -> IconeAssistirJunto(Modifier.size(20.dp), cor) }
