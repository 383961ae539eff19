package br.rvplayer.player

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

object Dados {

    /** Conta usada para decidir a capa guardada junto do progresso. */
    @Volatile private var painel: Conta? = null

    /**
     * Marca conteúdos como vistos (progresso = posição informada) ou como não
     * vistos (progresso = 0). Grava em lotes de 200 com upsert por perfil e obra.
     */
    suspend fun marcarVistos(
        perfilId: String,
        alvos: List<Marcacao>,
        visto: Boolean,
    ) {
        if (alvos.isEmpty()) return
        // One timestamp is shared by every row in the call, so all batches carry the same
        // atualizadoEm.
        val agora = agora()
        // Each upsert sends at most 200 rows, so 450 targets make three requests of 200, 200 and
        // 50. Batches are written one by one, so a failure leaves earlier batches already saved.
        for (lote in alvos.chunked(200)) {
            supabase.from("historico").upsert(
                lote.map { alvo ->
                    alvo.conteudo.run {
                        ProgressoParaGravar(
                            perfilId = perfilId,
                            obra = obraDoConteudo(this),
                            tipo = tipo,
                            streamId = streamId,
                            ext = ext,
                            titulo = titulo,
                            posicaoMs = if (visto) alvo.posMs.coerceAtLeast(0) else 0L,
                            duracaoMs = alvo.duracaoMs.coerceAtLeast(0),
                            concluido = visto,
                            atualizadoEm = agora,
                            capa = capaParaGuardar(capa, painel),
                            serieId = serieId,
                            serieNome = serieNome,
                            temporada = temporada,
                            numero = numero,
                        )
                    }
                },
            ) { onConflict = "perfil_id,obra" }
        }
    }

    /**
     * Remove entradas do histórico no banco. Em lotes de 200.
     */
    suspend fun removerVarios(perfilId: String, obras: List<String>) {
        if (obras.isEmpty()) return
        // Duplicates are dropped before batching, so each obra is sent only once.
        for (lote in obras.distinct().chunked(200)) {
            supabase.from("historico").delete {
                filter {
                    eq("perfil_id", perfilId)
                    // The perfil_id filter limits the delete to this profile's rows.
                    isIn("obra", lote)
                }
            }
        }
    }

    suspend fun limparHistorico(perfilId: String) {
        supabase.from("historico").delete {
            filter { eq("perfil_id", perfilId) }
        }
    }

    /** Favoritos do perfil: obra -> chave. */
    suspend fun favoritos(perfilId: String): Map<String, String> = supabase.from("favoritos")
        .select(Columns.list("chave", "obra")) { filter { eq("perfil_id", perfilId) } }
        .decodeList<LinhaFavoritoLida>().associate { it.obra to it.chave }

    suspend fun favoritar(perfilId: String, chave: String) {
        // There is one row per profile and obra, so favoriting another key of the same obra
        // replaces the stored key.
        supabase.from("favoritos").upsert(
            listOf(LinhaFavorito(perfilId, chave, obraDaChave(chave))),
        ) { onConflict = "perfil_id,obra" }
    }

    suspend fun desfavoritar(perfilId: String, chave: String) {
        supabase.from("favoritos").delete {
            filter {
                eq("perfil_id", perfilId)
                // Matches on the obra derived from the key, so any key of that obra removes the
                // favorite.
                eq("obra", obraDaChave(chave))
            }
        }
    }

    /** Avaliações do perfil: obra -> (chave, nota). */
    suspend fun avaliacoes(perfilId: String): Map<String, Pair<String, Int>> = supabase.from("avaliacoes")
        .select(Columns.list("chave", "nota", "obra")) { filter { eq("perfil_id", perfilId) } }
        .decodeList<LinhaAvaliacao>().associate { it.obra to (it.chave to it.nota) }

}
