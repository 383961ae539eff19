/*
 * Works out which program is on air and which comes next for a channel, and formats guide time
 * ranges. ProgramacaoDoCanal reads the guide grid from the shared TvViewModel, asks it to load the
 * grid and the owning account's data, and picks entries by the timestamp agora. When the grid has
 * nothing on air for the channel, it defers to soma.pegaProgramacao.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.substringBefore

/** Resolve a programação "no ar" + "a seguir" de um programa de canal. */
@Composable
fun ProgramacaoDoCanal(
    canal: Canal?,
    percurso: Percurso,
    contas: List<Conta>,
    agora: Long
): Pair<NoAr?, NoAr?> {
    val vmTv: TvViewModel = viewModel(key = "tv")
    val grade by vmTv.grade.collectAsState()
    // Recomputed only when the channel or account list changes, not on every recomposition.
    val contaDona = remember(canal, contas) { canal?.let { contaDonaDeTv(it, contas) } }
    // Restarts when the route or the owner account id changes, requesting the grid for the
    // category type and the owner's data.
    LaunchedEffect(percurso, contaDona?.id) {
        percurso?.let { vmTv.garanteGrade(it.categoria.tipo) }
        contaDona?.let { vmTv.garanteSoma(it) }
    }
    // indexa a programação por streamId: o programa no ar e o seguinte
    val byStream = remember(grade, agora) {
        // Keyed on agora as well as the grid, so the pairs are rebuilt whenever the clock value
        // moves.
        grade.mapValues { lista ->
            val noAr = lista.value.firstOrNull { agora in it.inicio..it.fim }
            // Ranges are inclusive. At agora 21:00, with A 20:00–21:00 listed before B
            // 21:00–22:00, A is on air, and B is not next because its start is not after agora.
            Pair(noAr, lista.value.firstOrNull { it.inicio > agora && (noAr == null || it.inicio != noAr.inicio) })
        }
    }
    if (canal != null) {
        val noAr = byStream[canal.streamId]?.first
        if (noAr != null) {
            // A following entry with the current entry's title is dropped, leaving next null.
            val proximo = byStream[canal.streamId]?.second?.takeIf { it.titulo != noAr.titulo }
            return Pair(noAr, proximo)
        }
        return soma.pegaProgramacao(canal, contaDona, agora)
    }
    return Pair(null, null)
}

/** Faixa de horário — "21:05 – 23:00" — do guia. */
fun faixaDeHorario(inicio: Long, fim: Long): String? {
    // Zero or negative timestamps yield no range.
    if (inicio <= 0 || fim <= 0) return null
    val a = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(inicio))
    val b = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(fim))
    return "$a – $b"
}
