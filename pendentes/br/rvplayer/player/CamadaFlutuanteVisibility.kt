package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
private fun AnimatedVisibilityScope.CamadaFlutuanteVisibility(
    cantos: CantosDosFlutuantes,
    area: AreaFlutuante,
    tamanhoDoMini: Long,
    player: PlayerViewModel,
    larguraDaTelaPx: Float,
    transicao: TransicaoDoPlayer?,
    largura: Dp,
    aoRestaurar: () -> Unit,
) {
    // Starts at the stored mini corner, saves each new pinned corner through moverMini, and
    // closing ends playback; a null transicao skips target reporting.
    Flutuante(
        cantoInicial = cantos.mini,
        area = area,
        limite = tamanhoDoMini,
        aoFixar = { cantos.moverMini(it) },
        aoFechar = { player.encerrar() },
        larguraDaTelaPx = larguraDaTelaPx,
        aoAlvoDoVideo = { transicao?.setAlvoDoVideo(it) },
    ) { CamadaFlutuanteMini(player, largura, aoRestaurar) }
}
