package br.rvplayer.player

import android.app.Activity
import android.view.OrientationEventListener
import androidx.compose.runtime.MutableState

/** Sai do pedido de retrato assim que o aparelho voltar a ficar em pé. */
internal class OuvinteOrientacao(
	activity: Activity, private val naturalDeitado: Boolean, private val retratoPedido: MutableState<Boolean>
) : OrientationEventListener(activity) {
	override fun onOrientationChanged(graus: Int) {
		// Unknown orientation, such as when the device lies flat, is ignored so it never clears
		// the portrait request.
		if (graus == ORIENTATION_UNKNOWN) return
		// This only clears the request and never sets it back.
		if (emPeNoSensor(graus, naturalDeitado)) retratoPedido.value = false
	}
}
