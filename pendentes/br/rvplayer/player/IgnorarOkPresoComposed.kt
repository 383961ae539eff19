/*
 * Puts a preview key filter on the element, guarded by a one-slot flag that starts armed; the
 * first event showing the OK key was not already held when the element appeared disarms it for
 * good.
 */
package br.rvplayer.player

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/** Swallows an OK/Enter press still held when the element appears, until it is released. */
fun Modifier.ignorarOkPreso(): Modifier = composed {
    // A one-element array gives the lambda a mutable flag that outlives recomposition without
    // causing any; true means still waiting.
    val esperando = remember { booleanArrayOf(true) }
    onPreviewKeyEvent(remember(esperando) {
        { e: KeyEvent ->
            when {
                !esperando[0] -> false
                // Any other key proves OK is not being held, so the wait ends and the event passes
                // through.
                e.key != Key.DirectionCenter && e.key != Key.Enter && e.key != Key.NumPadEnter -> {
                    esperando[0] = false
                    false
                }
                // A first KeyDown with repeatCount 0 is a fresh press, not the held one, so it
                // ends the wait and is delivered.
                e.type == KeyEventType.KeyDown && e.nativeKeyEvent.repeatCount == 0 -> {
                    esperando[0] = false
                    false
                }
                else -> {
                    // Repeats of the held key are consumed; its KeyUp ends the wait but is also
                    // consumed, so no click fires.
                    if (e.type == KeyEventType.KeyUp) esperando[0] = false
                    true
                }
            }
        }
    })
}
