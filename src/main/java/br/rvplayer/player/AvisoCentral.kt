/*
 * Draws two overlay pieces of text: a small rounded label and a notice centred on the whole
 * screen. The notice stacks, from top to bottom, an IndicadorSync, a title whose alpha pulses, and
 * an optional dimmed subtitle. Every font size goes through tamanhoTv, with a second size given
 * for each.
 */
package br.rvplayer.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Small rounded label on a dark translucent background.
@Composable
fun Etiqueta(texto: String, cor: Color) {
    Box(modifier = Modifier
        .clip(RoundedCornerShape(20.dp))
        .background(Color.Black.copy(alpha = 0.72f))
        .padding(horizontal = 14.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) {
        // Only the text colour comes from the caller; the background and the padding stay the same
        // for every label.
        Text(texto, style = Tipo.miudo.copy(color = cor, fontSize = 11.sp.tamanhoTv(14.sp)))
    }
}

// Centred notice with a pulsing title and an optional subtitle.
@Composable
fun AvisoCentral(titulo: String, subtitulo: String?) {
    val infinito = rememberInfiniteTransition(label = "aviso")
    // Alpha rises from 0.45 to 1 over 1100 ms and then falls back, so one full pulse takes 2200
    // ms.
    val brilho by infinito.animateFloat(0.45f, 1f, infiniteRepeatable(tween(1100, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "brilho")
    // fillMaxSize gives Center the whole available area, so the column sits in the middle of the
    // screen.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            IndicadorSync(0L, tamanho = 34.dp, fixo = true)
            Spacer(Modifier.height(12.dp))
            Text(titulo, style = Tipo.corpo.copy(color = Color.White.copy(alpha = brilho), fontSize = 13.sp.tamanhoTv(18.sp)))
            // With a null subtitle its spacer is skipped too, so no gap is left under the title.
            if (subtitulo != null) {
                Spacer(Modifier.height(6.dp))
                // Width is capped at 260.dp, so a long subtitle wraps into centred lines; its
                // alpha stays at 0.5 rather than pulsing.
                Text(subtitulo, modifier = Modifier.widthIn(max = 260.dp), textAlign = TextAlign.Center, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp.tamanhoTv(14.sp), lineHeight = 16.sp.tamanhoTv(20.sp)))
            }
        }
    }
}
