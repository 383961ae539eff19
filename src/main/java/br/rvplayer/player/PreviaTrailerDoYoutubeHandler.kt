package br.rvplayer.player

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Aguarda indefinidamente os eventos de ponteiro sobre o trailer, sem consumi-los. */
private object PreviaTrailerDoYoutubeHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Runs until the pointer input coroutine is cancelled, and events are never consumed
            // here.
            while (true) {
                awaitPointerEvent()
            }
        }
    }
}
