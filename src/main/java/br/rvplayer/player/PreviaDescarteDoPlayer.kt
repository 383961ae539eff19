/*
 * Ends a Compose disposable effect by detaching the PreviaOuvinte listener from the ExoPlayer and
 * then releasing the player.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PreviaDescarteDoPlayer(private val player: ExoPlayer, private val ouvinte: PreviaOuvinte) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(ouvinte)
        player.release()
    }
}
