/*
 * Holds the player screen's icon and list-item content as composable lambda values built once when
 * the object initializes, so every reference reads the same instance instead of making a new
 * lambda on each recomposition. Each entry wraps its body with composableLambdaInstance, passing a
 * fixed integer key and false for tracking, because none of the bodies captures state that could
 * change. Each entry is cast to the function type its callers expect: plain content slots,
 * AnimatedVisibilityScope content, or LazyItemScope item content.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Composable lambdas of the player screen, created once and shared.
object `ComposableSingletons$PlayerScreenKt` {
  /**
   * Typed with an AnimatedVisibilityScope receiver so it can be passed as the content of an
   * AnimatedVisibility block.
   */
  internal val lambda_1 = composableLambdaInstance(
    -334468943, false, `ComposableSingletons$PlayerScreenKt$1`.INSTANCE,
  ) as @Composable AnimatedVisibilityScope.() -> Unit
  internal val lambda_2 = composableLambdaInstance(
    1231273486, false, `ComposableSingletons$PlayerScreenKt$12`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_3 = composableLambdaInstance(
    1369232262, false, `ComposableSingletons$PlayerScreenKt$14`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_4 = composableLambdaInstance(
    -1874078055, false, `ComposableSingletons$PlayerScreenKt$15`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_5 = composableLambdaInstance(
    238898922, false, `ComposableSingletons$PlayerScreenKt$16`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_6 = composableLambdaInstance(
    -1335616045, false, `ComposableSingletons$PlayerScreenKt$17`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_7 = composableLambdaInstance(
    1385324433, false, `ComposableSingletons$PlayerScreenKt$18`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_8 = composableLambdaInstance(
    -1549172624, false, `ComposableSingletons$PlayerScreenKt$19`.INSTANCE,
  ) as @Composable () -> Unit
  /**
   * Icons given Color.White here are always drawn white, while the icon calls that pass no color
   * rely on their own parameter defaults.
   */
  internal val lambda_9 = composableLambdaInstance(
    -188702385, false,
    @Composable {
      IconeFila(Modifier.size(22.dp), Color.White)
    },
  ) as @Composable () -> Unit
  /**
   * The body lives in a separate singleton reached through INSTANCE, so only its type, a
   * no-argument content slot, is fixed here.
   */
  internal val lambda_10 = composableLambdaInstance(
    1171767854, false, `ComposableSingletons$PlayerScreenKt$2`.INSTANCE,
  ) as @Composable () -> Unit
  internal val lambda_11 = composableLambdaInstance(
    -879600643, false,
    @Composable {
      IconeVoltar(Modifier.size(24.dp))
    },
  ) as @Composable () -> Unit
  internal val lambda_12 = composableLambdaInstance(
    1308347272, false,
    @Composable {
      IconeAoVivo(Modifier.size(20.dp), Color.White)
    },
  ) as @Composable () -> Unit
  internal val lambda_13 = composableLambdaInstance(
    -1970399897, false,
    @Composable {
      IconeEpisodios(Modifier.size(20.dp))
    },
  ) as @Composable () -> Unit
  internal val lambda_14 = composableLambdaInstance(
    1921682662, false,
    @Composable {
      IconeFaixas(Modifier.size(20.dp))
    },
  ) as @Composable () -> Unit
  /**
   * The LazyItemScope receiver is accepted but ignored, and each body emits only a fixed text, so
   * these can be handed straight to a lazy list's item call.
   */
  internal val lambda_15 = composableLambdaInstance(
    -186901817, false,
    @Composable { _: LazyItemScope ->
      GrupoFaixa("Áudio")
    },
  ) as @Composable LazyItemScope.() -> Unit
  /**
   * Same shape as lambda_15, but it calls VazioFaixa with its own fixed text.
   */
  internal val lambda_16 = composableLambdaInstance(
    708692492, false,
    @Composable { _: LazyItemScope ->
      VazioFaixa("Faixa única")
    },
  ) as @Composable LazyItemScope.() -> Unit
  internal val lambda_17 = composableLambdaInstance(
    104249520, false,
    @Composable { _: LazyItemScope ->
      GrupoFaixa("Legenda")
    },
  ) as @Composable LazyItemScope.() -> Unit
  /**
   * These three item bodies are held in separate singletons reached through INSTANCE, and only
   * their LazyItemScope content type is set here.
   */
  internal val lambda_18 = composableLambdaInstance(
    1776921269, false, `ComposableSingletons$PlayerScreenKt$10`.INSTANCE,
  ) as @Composable LazyItemScope.() -> Unit
  internal val lambda_19 = composableLambdaInstance(
    371423342, false, `ComposableSingletons$PlayerScreenKt$11`.INSTANCE,
  ) as @Composable LazyItemScope.() -> Unit
  internal val lambda_20 = composableLambdaInstance(
    772184075, false, `ComposableSingletons$PlayerScreenKt$13`.INSTANCE,
  ) as @Composable LazyItemScope.() -> Unit
}
