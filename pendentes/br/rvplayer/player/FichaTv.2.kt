package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header block of the title sheet.
// It draws the title, the metadata line, the synopsis, a loading placeholder
// and the watch progress bar for a given item.
@Composable
private fun CabecalhoDaFichaTv(
    nome: String,
    detalhe: Detalhe?,
    info: String?,
    hist: ItemHistorico?,
) {
    Column(Modifier.fillMaxWidth()) {
        Text(
            nome, style = Tipo.titulo.copy(fontSize = 32.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp),
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // Null fields are dropped before joining, so separators never double up. With only a year
        // and a rating set, the line reads like "2020  ·  ★ 8.1".
        val meta = listOfNotNull(
            detalhe?.ano,
            detalhe?.duracao,
            detalhe?.qualidade,
            info,
            detalhe?.nota?.let { "★ $it" },
        ).joinToString("  ·  ")
        // When every field is null the string is empty, and the text is skipped so no blank line
        // is left.
        if (meta.isNotEmpty()) {
            Text(
                meta, style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.85f), fontSize = 14.sp),
            )
        }
        // A blank synopsis is skipped together with its spacer.
        detalhe?.sinopse?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                it, style = Tipo.apoio.copy(color = Cores.texto.copy(alpha = 0.85f), fontSize = 14.sp, lineHeight = 20.sp),
                maxLines = 3, overflow = TextOverflow.Ellipsis,
            )
        }
        // While the detail is null, two bars at 85% and 60% width stand in for the synopsis lines.
        if (detalhe == null) {
            Spacer(Modifier.height(12.dp))
            Box(esqueleto(Modifier.fillMaxWidth(0.85f).height(12.dp).clip(RoundedCornerShape(4.dp))))
            Spacer(Modifier.height(7.dp))
            Box(esqueleto(Modifier.fillMaxWidth(0.6f).height(12.dp).clip(RoundedCornerShape(4.dp))))
        }
        // The bar appears only after more than 30 seconds (30,000 ms) have been watched and the
        // duration is positive. Shorter plays, or a zero or unknown duration, show no progress
        // row.
        val hp = hist?.takeIf { it.posMs > 30_000 && it.duracaoMs > 0 }
        if (hp != null) {
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .width(160.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.25f))
                ) {
                    // The fill takes the fraction hp.progresso of the 160 dp track, so 0.5 draws
                    // 80 dp.
                    Box(
                        Modifier
                            .fillMaxWidth(hp.progresso)
                            .fillMaxHeight()
                            .background(Cores.acento)
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text(hp.restante, style = Tipo.miudo.copy(fontSize = 13.sp))
            }
        }
    }
}
