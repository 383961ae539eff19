/*
 * Content for an AnimatedVisibility block: an Etiqueta tinted Cores.alinhando telling viewers that
 * the room's creator controls the video.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal val ConteudoDoAvisoDeBloqueio: @Composable AnimatedVisibilityScope.() -> Unit = {
    Etiqueta(
        texto = "Quem criou a sala comanda o vídeo",
        cor = Cores.alinhando,
    )
}
