package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** `onDispose` que não precisa desfazer nada. */
internal class DescarteVazio : DisposableEffectResult {
	/**
	 * Empty on purpose, because the effect has nothing to undo.
	 */
	override fun dispose() {}
}
