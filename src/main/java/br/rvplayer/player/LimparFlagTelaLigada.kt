package br.rvplayer.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/** Limpa `FLAG_KEEP_SCREEN_ON` da janela quando a tela sai da composição. */
internal class LimparFlagTelaLigada(private val janela: Window?) : DisposableEffectResult {
	override fun dispose() {
		// A null window makes this a no-op. Clearing an unset flag changes nothing.
		janela?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
	}
}
