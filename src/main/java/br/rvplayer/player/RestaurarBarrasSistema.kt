package br.rvplayer.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * `onDispose`: devolve orientação e barras do sistema ao normal
 * (libera a orientação e volta a mostrar as barras do sistema).
 */
internal class RestaurarBarrasSistema(private val atividade: Activity?) : DisposableEffectResult {
	override fun dispose() {
		// With a null activity both steps are skipped. UNSPECIFIED lets the system choose
		// orientation again, undoing any fixed request.
		atividade?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		// Shows status and navigation bars again, in case they were hidden.
		atividade?.window?.let { janela ->
			WindowInsetsControllerCompat(janela, janela.decorView)
				.show(WindowInsetsCompat.Type.systemBars())
		}
	}
}
