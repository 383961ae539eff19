package br.rvplayer.player

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Altura fixa da barra do topo da tela inicial.
private val ALTURA_DA_BARRA_DO_INICIO: Dp get() = 52.dp
