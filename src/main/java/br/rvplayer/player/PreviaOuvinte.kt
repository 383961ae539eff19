package br.rvplayer.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.random.Random

/** Na primeira vez que a mídia fica pronta, salta para um ponto aleatório entre 20% e 70% da duração. Depois, acompanha se o trecho
 * está tocando e, em caso de erro, marca o trecho como encerrado. */
class PreviaOuvinte(
    private val player: ExoPlayer,
    private val saltos: MutableIntState,
    private val pausadaAgora: State<Boolean>,
    private val tocando: MutableState<Boolean>,
    private val acabou: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(estado: Int) {
        // A saltos value of zero means the random seek has not happened yet; a duration of zero or
        // below is skipped.
        if (estado == Player.STATE_READY && saltos.intValue == 0 && player.duration > 0) {
            saltos.intValue = 1
            // For example, a duration of 100000 ms with factor 0.5 seeks to 50000 ms.
            player.seekTo((player.duration * Random.nextDouble(0.2, 0.7)).toLong())
            player.playWhenReady = !pausadaAgora.value
        } else if (estado == Player.STATE_READY && saltos.intValue > 0 && player.playWhenReady) tocando.value = true
        // Buffering or ending always clears tocando; READY sets it only after the seek, with
        // playback requested.
        if (estado == Player.STATE_BUFFERING) tocando.value = false
        if (estado == Player.STATE_ENDED) tocando.value = false
    }

    /**
     * An error both stops and ends the preview.
     */
    override fun onPlayerError(error: PlaybackException) {
        tocando.value = false
        acabou.value = true
    }
}
