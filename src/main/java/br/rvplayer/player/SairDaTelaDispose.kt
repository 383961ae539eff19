package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** `onDispose`: avisa o ViewModel que saiu da tela. */
internal class SairDaTelaDispose(private val vm: PlayerViewModel) : DisposableEffectResult {
	/**
	 * Runs when the effect leaves composition or its keys change.
	 */
	override fun dispose() = vm.aoSairDaTela()
}
