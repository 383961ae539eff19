/*
 * Builds catch-up playback for past programmes: a timeshift URL, a start stamp in AAAA-MM-DD:HH-MM
 * form, a duration in whole minutes, and a Conteudo tying these to a channel card. quandoPassou
 * labels when a programme aired relative to today.
 */
package br.rvplayer.player

import java.util.Calendar

/**
 * Minutes below 1 are raised to 1, so passing 0 puts /1/ in the path.
 */
fun urlDeArquivo(
    host: String,
    usuario: String,
    senha: String,
    streamId: String,
    inicio: String,
    minutos: Int,
): String = "$host/timeshift/$usuario/$senha/${minutos.coerceAtLeast(1)}/$inicio/$streamId.ts"

/**
 * Descobre o formato `AAAA-MM-DD:HH-MM` esperado pelo CatchUp. Preferimos o inicio que o painel
 * cadastrou; quando ele falta ou não segue esse padrão, convertemos [inicioMs].
 */
fun inicioDoArquivo(inicioNoPainel: String?, inicioMs: Long): String {
    // The match is anchored at the start, and a space or T may separate date and time. Anything
    // after the minutes is ignored, so seconds never reach the result. A null input becomes empty
    // and falls through to the fallback.
    val doPainel = Regex("^(\\d{4}-\\d{2}-\\d{2})[ T](\\d{2}):(\\d{2})")
        .find(inicioNoPainel.orEmpty())
    if (doPainel != null) {
        val (data, hora, minuto) = doPainel.destructured
        return "$data:$hora-$minuto"
    }
    // The fallback uses the default time zone. Calendar months count from zero, hence the +1.
    val calendar = Calendar.getInstance().apply { timeInMillis = inicioMs }
    return String.format(
        "%04d-%02d-%02d:%02d-%02d",
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
    )
}

/**
 * Rounds up to whole minutes: 90_000 ms gives (90_000 + 59_999) / 60_000 = 2, while a zero or
 * negative span gives 1.
 */
fun minutosDoArquivo(inicioMs: Long, fimMs: Long): Int =
    (((fimMs - inicioMs + 59_999L) / 60_000L).toInt()).coerceAtLeast(1)

/** Monta o `Conteudo` de arquivo a partir de um programa do canal. */
fun conteudoDoArquivo(canal: Cartao, programa: NoAr): Conteudo =
    Conteudo(
        tipo = "arquivo",
        streamId = canal.id,
        ext = "ts",
        titulo = "${programa.titulo} · ${canal.nome}",
        capa = canal.capa,
        arquivoInicio = inicioDoArquivo(programa.inicioNoPainel, programa.inicio),
        arquivoMinutos = minutosDoArquivo(programa.inicio, programa.fim),
    )

/** Texto curto dizendo quando o programa passou: hoje, ontem ou dia da semana e data. */
fun quandoPassou(inicioMs: Long, agora: Long = System.currentTimeMillis()): String {
    val horario = Calendar.getInstance().apply { timeInMillis = inicioMs }
    val hoje = Calendar.getInstance().apply { timeInMillis = agora }
    // add rolls over month and year bounds, so on the first day of a year it lands on the last day
    // of the previous year.
    val ontem = (hoje.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
    val hora = String.format("%02d:%02d", horario.get(Calendar.HOUR_OF_DAY), horario.get(Calendar.MINUTE))
    return when {
        horario.mesmoDia(hoje) -> "Hoje, $hora"
        horario.mesmoDia(ontem) -> "Ontem, $hora"
        else -> {
            val dias = listOf("dom.", "seg.", "ter.", "qua.", "qui.", "sex.", "sáb.")
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes dias.
            val dia = dias[horario.get(Calendar.DAY_OF_WEEK) - 1]
            "$dia ${String.format("%02d/%02d", horario.get(Calendar.DAY_OF_MONTH), horario.get(Calendar.MONTH) + 1)}, $hora"
        }
    }
}

private fun Calendar.mesmoDia(outro: Calendar): Boolean =
    get(Calendar.YEAR) == outro.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == outro.get(Calendar.DAY_OF_YEAR)
