package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** `onDispose`: desliga o ouvinte de orientação. */
internal class DesligarOuvinte(private val ouvinte: OuvinteOrientacao) : DisposableEffectResult {
	/**
	 * Stops sensor callbacks, so retratoPedido stops changing after disposal.
	 */
	override fun dispose() = ouvinte.disable()
}
