/*
 * Builds episode labels, filters out episode titles that only repeat a numbering code, and draws a
 * compact watch-progress indicator. tituloUtilDeEpisodio normalizes a title with semAcento and
 * whitespace collapsing, then compares it against rotuloCurtoDeEpisodio and two regexes, but
 * returns the trimmed original text. IndicadorProgresso reads the status, positions and progresso
 * of an ItemHistorico to color a status line and size a bar.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Rótulo que a série usa para um episódio. */
fun rotuloDeEpisodio(temporada: Int, numero: Int): String =
    if (temporada > 0) "Temporada $temporada, Episódio $numero" else "Episódio $numero"

/** Rótulo do episódio sem a temporada. */
fun rotuloCurtoDeEpisodio(numero: Int): String = "Episódio $numero"

/**
 * Remove apenas códigos editoriais, nunca o título desenvolvido pela produtora.
 *
 * Os padrões permitem prefixo `S07E05`, `E01`, `EP01` e `Episode 01`.
 */
fun tituloUtilDeEpisodio(titulo: String, numero: Int): String? {
    val limpo = titulo.trim()
    // A blank or whitespace-only title returns null.
    if (limpo.isEmpty()) return null

    val t = semAcento(limpo)
        .replace(Regex("\\s+"), " ")
        .trim()

    // With numero 5, a title like "Episódio   5" collapses to the short label and yields null.
    if (t == semAcento(rotuloCurtoDeEpisodio(numero))) return null
    // The matched number is not checked against numero, so "S07E05" or "2x05" is dropped for any
    // episode.
    if (t.matches(CODIGO_DE_EPISODIO) || t.matches(TEMPORADA_X_EPISODIO)) return null

    // Only a bare number equal to numero is dropped: "3" with numero 3 gives null, while "1984"
    // with numero 3 keeps the title.
    t.toIntOrNull()?.let {
        if (it == numero) return null
    }

    // Returns the trimmed input rather than the normalized text, so the original spelling and
    // inner spacing are kept.
    return limpo
}

/**
 * This accepts an optional season code and separator before the episode word, for example "S1 -
 * Episode 12" or "ep.3".
 */
private val CODIGO_DE_EPISODIO = Regex(
    "^(s\\d{1,3})?\\s*[-x.:]?\\s*(e|ep|episode|episodio)\\.?\\s*\\d{1,4}$",
    RegexOption.IGNORE_CASE
)

private val TEMPORADA_X_EPISODIO = Regex(
    "^\\d{1,3}\\s*x\\s*\\d{1,4}$",
    RegexOption.IGNORE_CASE
)

/**
 * Indicador discreto de progresso. Com [destacado], o texto e a fita usam branco em vez das
 * cores do tema.
 */
@Composable
fun IndicadorProgresso(
    historico: ItemHistorico?,
    modifier: Modifier = Modifier,
    destacado: Boolean = false
) {
    val corAtiva = if (destacado) Color.White else Cores.acento
    val corFraca = if (destacado) Color.White.copy(alpha = 0.70f) else Cores.fraco

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = historico?.status ?: "Não assistido",
            style = Tipo.miudo.copy(
                color = when {
                    // The status text takes the active color once the item is concluded or has any
                    // saved position.
                    historico?.concluido == true -> corAtiva
                    (historico?.posMs ?: 0L) > 0L -> corAtiva
                    else -> corFraca
                }
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // A concluded item with posMs 0 shows only its status text, with no bar.
        if (historico != null && historico.duracaoMs > 0L && historico.posMs > 0L) {
            Spacer(Modifier.height(5.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (destacado) Color.White.copy(alpha = 0.20f) else Cores.linha2)
                    .semantics {
                        // This exposes the same fraction to accessibility services as a 0..1
                        // range.
                        progressBarRangeInfo = ProgressBarRangeInfo(
                            historico.progresso,
                            0f..1f
                        )
                    }
            ) {
                // The fill width is the fraction progresso of the track, so 0.25 fills a quarter.
                Box(
                    Modifier
                        .fillMaxWidth(historico.progresso)
                        .fillMaxHeight()
                        .background(corAtiva)
                )
            }
        }
    }
}
