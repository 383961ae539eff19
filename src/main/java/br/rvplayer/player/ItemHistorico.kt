package br.rvplayer.player

/** Uma entrada do histórico "Continuar assistindo" */
data class ItemHistorico(
    val tipo: String,
    val streamId: String,
    val ext: String,
    val titulo: String,
    val capa: String,
    val serieId: String,
    val serieNome: String,
    val temporada: Int,
    val numero: Int,
    val posMs: Long,           // posição salva
    val duracaoMs: Long,
    val concluido: Boolean,
    /** true quando o usuário marcou "visto" à mão. */
    val vistoManual: Boolean = false,
    /** Momento da última atualização, em ms; 0 por padrão. */
    val atualizadoEmMs: Long = 0L,
    val obra: String = "",
) {
    /**
     * Prefixing with tipo keeps entries with the same streamId but different tipo apart.
     */
    val chave: String get() = "$tipo:$streamId"

    /**
     * Order matters: concluido wins over any saved position, and a position without a known
     * duration falls back to "Em andamento".
     */
    val status: String get() = when {
        concluido -> "Assistido"
        posMs > 0 && duracaoMs > 0 -> restante
        posMs > 0 -> "Em andamento"
        else -> "Não assistido"
    }

    val progresso: Float get() =
        if (duracaoMs > 0) (posMs.toFloat() / duracaoMs).coerceIn(0f, 1f) else 0f

    /** "faltam 1h 18" / "faltam 12 min" */
    val restante: String get() {
        // Clamped at zero when posMs passes duracaoMs. Example: 5_400_000 − 720_000 = 4_680_000 ms
        // → 78 min → "faltam 1h 18".
        val minutos = ((duracaoMs - posMs).coerceAtLeast(0) / 60000)
        return when {
            minutos >= 60 -> "faltam ${minutos / 60}h ${(minutos % 60).toString().padStart(2, '0')}"
            minutos > 0 -> "faltam $minutos min"
            else -> "falta menos de 1 min"
        }
    }

    /**
     * Empty strings become null here.
     */
    fun paraConteudo(): Conteudo = Conteudo(
        tipo = tipo, streamId = streamId, ext = ext, titulo = titulo,
        capa = capa.ifEmpty { null },
        serieId = serieId.ifEmpty { null },
        serieNome = serieNome.ifEmpty { null },
        temporada = temporada, numero = numero,
    )
}

// A chave de um item do histórico é um filme ou um *episódio*. Pra achá-lo no
// catálogo, episódio vira a série dona (prefixo `series:`); o resto é ele mesmo.
fun chaveDoCatalogo(item: ItemHistorico): String =
    if (item.serieId.isNotBlank()) "series:${item.serieId}" else item.chave
