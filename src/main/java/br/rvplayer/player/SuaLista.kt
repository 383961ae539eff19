package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Catálogo -----------------------------------------------------------------

fun rotuloDoTipo(tipo: String) = when (tipo) {
    "movie" -> "Filme"; "series" -> "Série"; "live" -> "Canal"; else -> tipo
}

/** Selo pequeno de tipo (FILME/SÉRIE/CANAL). */
@Composable
fun SeloDeTipo(rotulo: String, modifier: Modifier = Modifier) {
    // Modifier order matters: clip comes before background so the dark fill gets rounded corners,
    // and padding comes after it so the fill covers the padding. The label is uppercased here, so
    // "Série" shows as "SÉRIE".
    Text(
        text = rotulo.uppercase(),
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(Color.Black.copy(alpha = 0.62f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = Tipo.miudo.copy(
            color = Color.White,
            fontSize = 8.5.sp.tamanhoTv(12.sp),
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        ),
    )
}
