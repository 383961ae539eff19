package br.rvplayer.player

import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage

/** Acesso à camada de dados (Supabase). */
object Dados {
    @Volatile
    private var painel: Conta? = null

    /** Sobe o avatar e devolve a URL pública (com ?v= para furar o cache quando a pessoa
     *  troca a foto). */
    suspend fun subirFoto(perfilId: String, bytes: ByteArray): String {
        val caminho = "$usuarioId/$perfilId.jpg"
        val st = supabase.storage["avatares"]
        st.upload(caminho, bytes) { upsert = true }
        // The timestamp changes the URL on every upload, since the path itself stays the same.
        return st.publicUrl(caminho) + "?v=${System.currentTimeMillis()}"
    }

    /** Lê o histórico inteiro do perfil, em páginas de 500 linhas, e deixa uma linha por obra. */
    suspend fun historico(perfilId: String): List<LinhaHistorico> {
        val acum = mutableListOf<LinhaHistorico>()
        var inicio = 0L
        do {
            val dados = supabase.postgrest["historico"].select {
                filter { eq("perfil_id", perfilId) }
                // Ordem determinística: o último assistido primeiro; o que empata no
                // mesmo segundo sai sempre na mesma posição (outra página nunca
                // repete o que já foi).
                order("atualizado_em", Order.DESCENDING)
                // Tie-breakers keep the order stable across requests, so offset paging neither
                // skips nor repeats rows.
                order("tipo", Order.ASCENDING)
                order("stream_id", Order.ASCENDING)
                // The range is inclusive: 0..499 is 500 rows, matching the stop check below.
                range(inicio..(inicio + 499))
            }.decodeList<LinhaHistorico>()
            acum += dados
            inicio += dados.size
        } while (dados.size == 500)
        // A lista já vem do mais recente pro mais antigo; guarda a PRIMEIRA ocorrência
        // de cada obra (sem obra, a chave é "tipo:streamId").
        val vistos = HashSet<String>()
        // HashSet.add returns false for a key already seen, so only the first row per work
        // survives, which is the most recent because of the descending order.
        return acum.filter { l ->
            val k = l.obra.ifEmpty { "${l.tipo}:${l.streamId}" }
            vistos.add(k)
        }
    }

    /** Conjunto das obras marcadas como concluídas no servidor, no formato "tipo:streamId". */
    suspend fun concluidos(perfilId: String): Set<String> {
        val dados = supabase.postgrest["historico"].select(Columns.list("tipo", "stream_id")) {
            filter { eq("perfil_id", perfilId); eq("concluido", true) }
        }.decodeList<ChaveVista>()
        return dados.map { "${it.tipo}:${it.streamId}" }.toSet()
    }

    /** Grava/atualiza o progresso de qualquer coisa (canal, série ou filme) — uma linha por
     *  obra + perfil (conflito em perfil_id,obra).
     *  `vistoManual`: a pessoa marcou como visto manualmente. */
    suspend fun anotarProgresso(
        perfilId: String, c: Conteudo, posMs: Long, duracaoMs: Long, vistoManual: Boolean = false
    ) {
        val dados = ProgressoParaGravar(
            perfilId = perfilId,
            obra = obraDoConteudo(c),
            tipo = c.tipo,
            streamId = c.streamId,
            ext = c.ext,
            titulo = c.titulo,
            capaUrl = c.capa.capaParaGuardar(painel),
            serieId = c.serieId,
            serieNome = c.serieNome,
            temporada = c.temporada,
            numero = c.numero,
            posMs = posMs.coerceAtLeast(0),
            duracaoMs = duracaoMs.coerceAtLeast(0),
            vistoManual = vistoManual,
            atualizadoEm = agora()
        )
        supabase.postgrest["historico"].upsert(dados) {
            // Rows are unique per profile and work, so each write replaces the previous progress.
            onConflict = "perfil_id,obra"
        }
    }

    /** Ao terminar um vídeo: grava a posição no fim (posição = duração). */
    suspend fun marcarConcluido(perfilId: String, c: Conteudo, duracaoMs: Long) {
        // With no known duration there is no end position to record, so nothing is written.
        if (duracaoMs <= 0) return
        anotarProgresso(perfilId, c, posMs = duracaoMs, duracaoMs = duracaoMs)
    }

    /** Marcar manualmente como visto/não-visto (a lista de episódios). Ao marcar como visto
     *  grava a posição dada; ao desmarcar, zera a posição. */
    suspend fun marcarVisto(
        perfilId: String, c: Conteudo, visto: Boolean, posMs: Long, duracaoMs: Long
    ) {
        anotarProgresso(
            perfilId, c, posMs = if (visto) posMs else 0L, duracaoMs = duracaoMs, vistoManual = visto
        )
    }

    /** Posição salva do conteúdo, ou 0 se não há registro ou se ele já foi concluído. */
    suspend fun posicaoSalva(perfilId: String, c: Conteudo): Long {
        val salva = supabase.postgrest["historico"].select(Columns.list("pos_ms", "concluido")) {
            filter { eq("perfil_id", perfilId); eq("obra", obraDoConteudo(c)) }
            limit(1)
        }.decodeList<PosicaoSalva>().firstOrNull()
        // A completed work returns 0, so playback restarts from the beginning.
        return if (salva != null && !salva.concluido) salva.posMs else 0L
    }
}
