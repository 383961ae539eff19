package br.rvplayer.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// =============================================================================
// ESTRUTURA COMUM DAS TELAS DE CATÁLOGO
// =============================================================================

/**
 * Esqueleto dos catálogos: o [conteudo] ocupa a tela e, com [tv], a [navegacao] aparece
 * sobreposta embaixo, centralizada.
 */
@Composable
fun EstruturaCatalogo(
    aba: Aba,
    tv: Boolean,
    player: PlayerViewModel,
    aoRestaurar: () -> Unit,
    navegacao: @Composable () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        conteudo()
        if (tv) Box(Modifier.align(Alignment.BottomCenter)) { navegacao() }
    }
}
