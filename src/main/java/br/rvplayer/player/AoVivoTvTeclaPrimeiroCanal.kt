package br.rvplayer.player

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Seta para a direita (ao pressionar) tenta levar o foco ao primeiro canal. */
internal class `AoVivoTvTeclaPrimeiroCanal`(
  private val `$primeiroCanal`: FocusRequester,
) : Function1<KeyEvent, Boolean> {
  /**
   * Only a right-arrow key-down calls tentarFoco. The event counts as handled only if that returns
   * true, so key-up passes on.
   */
  override fun invoke(e: KeyEvent): Boolean =
    e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight && `$primeiroCanal`.tentarFoco()
}
