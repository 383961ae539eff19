/*
 * Holds two fixed composable icons, each drawn at 12 dp: a star in Cores.alinhando and a check in
 * Cores.acento.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$CatalogoTvKt` {

  internal val `lambda-1`: @Composable () -> Unit = { IconeEstrela(Modifier.size(12.dp), Cores.alinhando, true) }

  internal val `lambda-2`: @Composable () -> Unit = { IconeCheck(Modifier.size(12.dp), Cores.acento) }
}
