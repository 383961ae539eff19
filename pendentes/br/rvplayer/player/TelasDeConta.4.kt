package br.rvplayer.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// ──────────────────────────────────────────────────────────────
//  MOSAICO DE CAPAS — colunas de capas de mangá em movimento
//  vertical contínuo, alternando o sentido de coluna em coluna.
// ──────────────────────────────────────────────────────────────
@Composable
private fun MosaicoDeCapas(colunas: Int, modifier: Modifier = Modifier) {
  // sem animação quando o movimento está reduzido
  val tempo = if (Movimento.reduzido) null else rememberInfiniteTransition(label = "mosaico")
  BoxWithConstraints(modifier.clipToBounds()) {
    val gap = 8.dp
    // colunas must be above zero. There is one gap per side plus one between columns: 3 columns at
    // 360dp give (360 − 32) / 3 ≈ 109dp each.
    val largura = (maxWidth - gap * (colunas + 1)) / colunas
    val altura = largura * 1.5f                       // capas de mangá são altas
    val passo = altura + gap
    val voltaPx = with(LocalDensity.current) { (passo * CAPAS_DE_BOAS_VINDAS.size).toPx() }

    Row(
      Modifier.fillMaxSize().padding(horizontal = gap),
      horizontalArrangement = Arrangement.spacedBy(gap),
      verticalAlignment = Alignment.Top,
    ) {
      repeat(colunas) { c ->
        // velocidades diferentes por coluna — vários ritmos longos, nada metronômico
        val rodada = tempo?.animateFloat(
            0f, 1f, label = "coluna$c",
            animationSpec = infiniteRepeatable(
              tween(70_000 + c * 9_000, easing = LinearEasing)),
          )
        val descendo = c % 2 == 0
        // duas voltas de capas por coluna, deslocadas pra ninguém repetir igual
        val capas = List(CAPAS_DE_BOAS_VINDAS.size * 2) {
          // CAPAS_DE_BOAS_VINDAS must not be empty, or the modulo fails.
          CAPAS_DE_BOAS_VINDAS[(it + c * 4) % CAPAS_DE_BOAS_VINDAS.size] }

        // The unbounded height lets the double list lay out past the screen, and clipToBounds on
        // the box hides the overflow.
        Column(
          Modifier.width(largura).fillMaxHeight().wrapContentHeight(Alignment.Top, unbounded = true)
            .graphicsLayer {
              // With reduced motion the offset stays fixed at 0.3 of a lap, so columns still sit
              // staggered.
              val v = rodada?.value ?: 0.3f
              // Even columns shift from 0 to minus one lap and odd columns from minus one lap to
              // 0, so neighbours move in opposite directions. The list holds two laps, so a shift
              // of exactly one lap shows the same picture and the restart has no visible jump.
              translationY = (if (descendo) -v else v - 1f) * voltaPx
            },
          verticalArrangement = Arrangement.spacedBy(gap),
        ) {
          capas.forEach { camada ->
            Image(painterResource(camada), null,
              Modifier.size(largura, altura).clip(RoundedCornerShape(10.dp)),
              contentScale = ContentScale.Crop)
          }
        }
      }
    }
  }
}
