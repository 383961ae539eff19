/*
 * Passes the player, width and restore callback unchanged to MiniFlutuante, adding no logic.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
fun CamadaFlutuanteMini(
    player: PlayerViewModel,
    largura: Dp,
    aoRestaurar: () -> Unit,
) {
    MiniFlutuante(player, largura, aoRestaurar)
}
