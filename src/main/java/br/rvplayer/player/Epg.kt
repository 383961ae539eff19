package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar

private const val ESPERA_ANTES_DE_BUSCAR_MS = 320L
private const val VALIDADE_DO_CACHE_MS = 5L * 60L * 1000L

/** Abreviações dos dias da semana, de segunda (índice 0) a domingo (índice 6). */
private val SEMANA = listOf("Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom")

/**
 * Lembra o "no ar" de um canal e pede ao cache que o carregue em background.
 */
@Composable
fun lembrarNoAr(
    cache: CacheDeEpg,
    conta: Conta?,
    streamId: String,
): NoAr? {
    // Dispara a busca assim que entra na composição ou streamId/conta mudam.
    LaunchedEffect(streamId, conta) {
        // Without an account nothing is fetched, but the cached value is still returned.
        if (conta == null) return@LaunchedEffect
        // Espera um pouco antes de buscar.
        delay(ESPERA_ANTES_DE_BUSCAR_MS)
        // If streamId or conta changes during the delay, the effect is cancelled and restarted.
        // Quick channel switches therefore fetch only the one that stays.
        cache.garantir(conta, streamId)
    }
    return cache.noAr(streamId)
}

/**
 * Programas agrupados por dia, prontos para a lista da grade:
 * 1. Pula programas já concluídos (fim != 0 e fim <= agora).
 * 2. Programas que já começaram mas ainda estão no ar caem em Hoje (offset 0);
 *    os demais ficam no dia do seu início, relativo a hoje.
 * 3. Ordena os dias pelo offset crescente e, dentro de cada dia, os programas pelo início.
 */
fun diasDaGrade(
    programas: List<NoAr>,
    agora: Long,
    zona: ZoneId = ZoneId.systemDefault(),
): List<DiaDaGrade> {
    val hoje = Instant.ofEpochMilli(agora).atZone(zona).toLocalDate()

    // Filtra programas já concluídos; fim == 0L conta como ainda não concluído.
    val validos = programas.filter { it.fim == 0L || it.fim > agora }
    // Chave = dia relativo a hoje (0 = Hoje, 1 = Amanhã…).
    // Programas que JÁ começaram mas ainda tocam (inicio <= agora) caem em Hoje (offset 0).
    val porDia = validos.groupBy { p ->
        val diaRef = if (p.inicio <= agora) hoje else
            java.time.Instant.ofEpochMilli(p.inicio).atZone(zona).toLocalDate()
        // Offsets are clamped to 0 or more, so every key maps to Hoje or a later day.
        java.time.temporal.ChronoUnit.DAYS.between(hoje, diaRef).toInt().coerceAtLeast(0)
    }

    // groupBy keeps first-seen order, so sorting the keys is what puts Hoje before Amanhã and
    // later days.
    return porDia.toSortedMap().map { (offset, programasDoDia) ->
        val data = hoje.plusDays(offset.toLong())
        val rotulo = when (offset) {
            0 -> "Hoje"
            1 -> "Amanhã"
            // DayOfWeek de java.time — usamos índice 1..7 (Seg..Dom).
            else -> {
                // dayOfWeek.value runs 1 (Monday) to 7 (Sunday). For example, Sunday 7 becomes
                // index 6 and gives "Dom 14" on the 14th.
                val dow = data.dayOfWeek.value - 1 // 0=Seg..6=Dom
                "${SEMANA[dow]} ${data.dayOfMonth}"
            }
        }
        DiaDaGrade(
            offset,
            rotulo,
            programasDoDia.sortedBy { it.inicio }
        )
    }
}

/** "HH:mm – HH:mm", ou só "HH:mm" quando não há fim posterior ao início. */
fun faixaDeHorario(inicio: Long, fim: Long): String? {
    // A start of 0 or less means no known schedule, so no time range is shown.
    if (inicio <= 0L) return null
    val a = hora(inicio)
    // A fim of 0 or one not after inicio yields only the start. For example, 20:00 and 21:30 gives
    // "20:00 – 21:30".
    val b = if (fim > inicio) hora(fim) else null
    return if (b != null) "$a – $b" else a
}

private fun hora(ms: Long): String {
    // This uses the device default time zone, not the zona passed to diasDaGrade.
    val cal = Calendar.getInstance().apply { timeInMillis = ms }
    return "%02d:%02d".format(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
}

// ---------------------------------------------------------------------------
// Helpers de UI
// ---------------------------------------------------------------------------

/**
 * Linha compacta do "no ar":
 * título em uma linha e uma barrinha de progresso fina embaixo (quando há horários).
 */
@Composable
fun LinhaNoAr(ar: NoAr?, modifier: Modifier = Modifier) {
    if (ar == null) return
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Text(
            text = ar.titulo,
            style = Tipo.miudo.copy(
                color = Cores.texto,
                fontSize = 10.sp.tamanhoTv(14.sp),
                lineHeight = 13.sp.tamanhoTv(20.sp),
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The bar is drawn only when the end is after the start. A zero or missing end leaves just
        // the title.
        if (ar.fim > ar.inicio) {
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(Cores.linha2),
            ) {
                Box(
                    Modifier
                        .fillMaxWidth(ar.progresso)
                        .fillMaxHeight()
                        .background(Cores.acento),
                )
            }
        }
    }
}

/**
 * ao marks the program on air: highlight, progress bar and synopsis.
 */
@Composable
fun LinhaDaGrade(ar: NoAr, ao: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.Top
    ) {
        //-- hora de início do programa --
        Text(
            text = faixaDeHorario(ar.inicio, ar.fim)?.substringBefore(" –") ?: "—",
            modifier = Modifier.width(46.dp),
            style = Tipo.miudo.copy(
                color = if (ao) Cores.acento else Cores.fraco,
                fontWeight = if (ao) FontWeight.SemiBold else FontWeight.Normal
            )
        )
        Column(modifier = Modifier.weight(1f)) {
            //-- título do programa --
            Text(
                text = ar.titulo,
                style = Tipo.corpo.copy(
                    color = if (ao) Cores.texto else Cores.fraco,
                    fontSize = 13.sp.tamanhoTv(18.sp),
                    fontWeight = if (ao) FontWeight.Medium else FontWeight.Normal,
                    lineHeight = 18.sp.tamanhoTv(20.sp)
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            //-- barra de progresso do programa no ar --
            if (ao && ar.fim > ar.inicio) {
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Cores.linha2)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(ar.progresso)
                            .fillMaxHeight()
                            .background(Cores.acento)
                    )
                }
            }
            //-- a sinopse só se abre no programa no ar, com até três linhas --
            ar.descricao.takeIf { ao }?.let { desc ->
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = desc,
                    style = Tipo.miudo.copy(
                        fontSize = 10.5.sp.tamanhoTv(14.sp),
                        lineHeight = 15.sp.tamanhoTv(20.sp)
                    ),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** Um programa da Programação do canal; o que está no ar em [agora] ganha o destaque. */
@Composable
fun LinhaDePrograma(programa: NoAr, agora: Long) =
    LinhaDaGrade(programa, programa.inicio <= agora && (programa.fim == 0L || programa.fim > agora))
