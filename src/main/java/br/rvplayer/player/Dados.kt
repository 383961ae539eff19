package br.rvplayer.player

import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Login, cadastro, saída e exclusão da conta, e os perfis guardados no banco.
/**
 * Acesso à camada de dados (Supabase).
 *
 * Acesso à nuvem (Supabase) do lado do programa.
 *
 * São chamadas SUSPEND: quem chama precisa estar numa corrotina (lifecycleScope)
 * ou num contexto suspend.
 *
 * Holds the player's data types. Marcacao is not serializable; PosicaoSalva serializes posMs under
 * the name pos_ms, so renaming the property keeps that name unchanged.
 */
object Dados {
    /**
     * Conta usada para decidir a capa guardada junto do progresso.
     * Volatile so a coroutine on another thread reads the latest painel when building a list item.
     */
    @Volatile var painel: Conta? = null

    val usuarioId: String? get() = supabase.auth.currentUserOrNull()?.id

    // ---- autenticação -----------------------------------------------------

    suspend fun entrar(email: String, senha: String) {
        supabase.auth.signInWith(Email) { this.email = email.trim(); password = senha }
    }

    /** Cria a conta. Devolve true se já entrou com uma sessão aberta. */
    suspend fun criarConta(email: String, senha: String): Boolean {
        supabase.auth.signUpWith(Email) { this.email = email.trim(); password = senha }
        // False when signup opens no session, such as when the e-mail still needs confirming.
        return supabase.auth.currentSessionOrNull() != null
    }

    suspend fun reenviarConfirmacao(email: String) {
        supabase.auth.resendEmail(OtpType.Email.SIGNUP, email.trim())
    }

    @Throws(RestException::class)
    suspend fun sair() { supabase.auth.signOut() }

    /** Apaga a conta de verdade: limpa todos os dados na nuvem e remove o login. */
    suspend fun excluirConta() = withContext(Dispatchers.IO) {
        // With no signed-in user nothing is deleted.
        val contaId = usuarioId ?: return@withContext
        for (t in listOf("historico","favoritos","progresso","acessos",
                "transmissao","canais","playlists","perfis"))
            // Each table is cleared on its own and any failure is swallowed, so one failing delete
            // never stops the rest; "perfis" is always cleared last.
            try { supabase.from(t).delete { filter { eq("conta_id", contaId) } } } catch (_: Throwable) {}
        // Runs even if some deletes failed. A failure here is thrown before signOut, so the caller
        // reports it and the session stays open; signOut's own failure is ignored.
        supabase.postgrest.rpc("excluir_minha_conta")   // apaga o login
        try { supabase.auth.signOut() } catch (_: Throwable) {}
    }

    // ---- perfis -------------------------------------------------------------

    suspend fun perfis(): List<Perfil> = supabase.from("perfis")
        .select { order("criado_em", Order.ASCENDING) }.decodeList()

    /**
     * select() makes the insert return the new row for decodeSingle.
     */
    suspend fun criarPerfil(nome: String, cor: String): Perfil = supabase.from("perfis")
        .insert(listOf(Perfil(userId = usuarioId, nome = nome.trim(), cor = cor))) { select() }
        .decodeSingle()

    suspend fun atualizarPerfil(id: String, nome: String, fotoUrl: String?) {
        supabase.from("perfis").update({
            set("nome", nome.trim())
            if (fotoUrl != null) set("foto_url", fotoUrl)   // null = mantém a foto atual
        }) { filter { eq("id", id) } }
    }

    /** Define (ou troca; null tira) o PIN de um perfil. Passe o hash, nunca o PIN em claro. */
    suspend fun definirPinDoPerfil(id: String, pinHash: String?) {
        supabase.from("perfis").update({ set("pin_hash", pinHash) }) { filter { eq("id", id) } }
    }

    /** Confere a senha da conta relogando com o e-mail do usuário atual. */
    suspend fun conferirSenha(senha: String): Boolean {
        val email = supabase.auth.currentUserOrNull()?.email ?: return false
        // Checking signs in again, so on success the current session is replaced; any failure, not
        // only a wrong password, gives false.
        return try { entrar(email, senha); true } catch (_: Throwable) { false }
    }

    suspend fun apagarPerfil(id: String) {
        supabase.from("perfis").delete { filter { eq("id", id) } }
    }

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
            capa = capaParaGuardar(c.capa, painel),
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
                            posMs = if (visto) alvo.posMs.coerceAtLeast(0) else 0L,
                            duracaoMs = alvo.duracaoMs.coerceAtLeast(0),
                            vistoManual = visto,
                            atualizadoEm = agora,
                            capa = capaParaGuardar(capa, this@Dados.painel),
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

    /** Avalia uma obra do perfil. */
    suspend fun avaliar(perfilId: String, chave: String, nota: Int) {
        supabase.postgrest["avaliacoes"].upsert(
            listOf(
                LinhaAvaliacao(
                    chave = chave,
                    nota = nota,
                    perfilId = perfilId,
                    obra = obraDaChave(chave),
                ),
            ),
        ) {
            // Conflicts on profile and work, not on the key, so each profile keeps one rating per
            // work. Rating another key of the same work replaces the earlier note and key.
            onConflict = "perfil_id,obra"
        }
    }

    suspend fun desavaliar(perfilId: String, chave: String) {
        supabase.postgrest["avaliacoes"].delete {
            filter {
                eq("perfil_id", perfilId)
                // Matches the work derived from the key, so this removes the profile's rating for
                // the whole work, whichever key was rated.
                eq("obra", obraDaChave(chave))
            }
        }
    }

    suspend fun preferenciasDosPerfis(): List<PreferenciasDoPerfil> =
        supabase.postgrest["preferencias_perfil"]
            .select(Columns.ALL)
            .decodeList<PreferenciasDoPerfil>()

    suspend fun salvarPreferenciasDoPerfil(p: PreferenciasDoPerfil) {
        supabase.postgrest["preferencias_perfil"].upsert(listOf(p))
    }

    /**
     * Reads only the first row; null when there is none.
     */
    suspend fun controleParental(): ControleParental? =
        supabase.postgrest["controle_parental"]
            .select(Columns.ALL)
            .decodeList<ControleParental>()
            .firstOrNull()

    suspend fun salvarControleParental(c: ControleParental) {
        // Stamps the signed-in user's id; keeps the given one only when nobody is signed in.
        supabase.postgrest["controle_parental"].upsert(
            listOf(c.copy(userId = usuarioId ?: c.userId)),
        )
    }

    /**
     * Most recently seen first.
     */
    suspend fun dispositivos(): List<Dispositivo> =
        supabase.postgrest["dispositivos"]
            .select(Columns.ALL) { order("visto_em", Order.DESCENDING) }
            .decodeList<Dispositivo>()

    /** Tira um aparelho da conta. */
    suspend fun removerDispositivo(id: String) {
        supabase.postgrest["dispositivos"].delete { filter { eq("id", id) } }
    }

    /** Tira vários aparelhos da conta de uma vez. */
    suspend fun removerDispositivos(ids: List<String>) {
        supabase.postgrest["dispositivos"].delete { filter { isIn("id", ids) } }
    }

    /** O aparelho atual está autorizado pra conta? */
    suspend fun aparelhoAutorizado(): Boolean =
        supabase.postgrest.rpc("aparelho_autorizado").decodeAs<Boolean>()

    /** Plano da conta. */
    suspend fun meuPlano(): Plano =
        Plano.daResposta(supabase.postgrest.rpc("meu_plano").data)

    /** Pede o teste grátis; o servidor devolve o plano novo, ou recusa. */
    suspend fun iniciarTeste(): Plano =
        Plano.daResposta(supabase.postgrest.rpc("iniciar_teste").data)

    /** Os preços dos planos, como o servidor anuncia. */
    suspend fun linhasDePlano(): List<LinhaDePlano> =
        supabase.from("planos").select().decodeList<LinhaDePlano>()

    /** Anúncios da casa. */
    suspend fun anuncios(): List<AnuncioDaCasa> =
        supabase.postgrest["anuncios"].select(Columns.ALL).decodeList<AnuncioDaCasa>()

    /** Anota um evento (o [tipo]) do anúncio [id]. */
    suspend fun registrarAnuncio(id: String, tipo: String) {
        supabase.postgrest["anuncios_eventos"].insert(buildJsonObject { put("anuncio_id", id); put("tipo", tipo) })
    }

    /** Listas do perfil, da mais antiga para a mais nova. */
    suspend fun listas(perfilId: String): List<Lista> = supabase.from("listas")
        .select { filter { eq("perfil_id", perfilId) }; order("criado_em", Order.ASCENDING) }
        .decodeList()

    /** Cria uma lista no perfil e devolve a linha criada. */
    suspend fun criarLista(perfilId: String, nome: String): Lista = supabase.from("listas")
        .insert(listOf(Lista(perfilId = perfilId, nome = nome.trim()))) { select() }
        .decodeSingle()

    /** Os itens de várias listas, numa busca só. */
    suspend fun itensDasListas(ids: List<String>): List<ItemDeLista> {
        if (ids.isEmpty()) return emptyList()
        return supabase.from("lista_itens")
            .select { filter { isIn("lista_id", ids) }; order("criado_em", Order.ASCENDING) }
            .decodeList()
    }

    /** Renomeia uma lista. */
    suspend fun renomearLista(id: String, nome: String) {
        supabase.from("listas").update({ set("nome", nome.trim()) }) {
            filter { eq("id", id) }
        }
    }

    /** Apaga uma lista. */
    suspend fun apagarLista(id: String) {
        supabase.from("listas").delete { filter { eq("id", id) } }
    }

    // Operações nos itens de uma lista (tabela lista_itens); o par
    // lista_id + obra entra no conflito do upsert.

    /** Adiciona uma obra a uma lista (idempotente: se já está, não duplica). */
    suspend fun adicionarNaLista(listaId: String, chave: String, titulo: String, capa: String) {
        // The conflict on lista_id,obra makes adding the same obra again update its row instead of
        // creating a second one.
        supabase.from("lista_itens").upsert(
            listOf(ItemDeLista(listaId, chave, titulo, capaParaGuardar(capa, painel), obra = obraDaChave(chave, titulo)))
        ) { onConflict = "lista_id,obra" }
    }

    /** Remove uma obra de uma lista. */
    suspend fun removerDaLista(listaId: String, chave: String) {
        supabase.from("lista_itens").delete {
            filter {
                eq("lista_id", listaId)
                eq("obra", obraDaChave(chave))
            }
        }
    }

    // ============ SAL DA CONTA ============

    /** Lê ou cria o sal desta conta. */
    suspend fun salDaConta(): String {
        suspend fun ler(): String? =
            supabase.from("sal_da_conta").select().decodeList<SalDaConta>().firstOrNull()?.sal

        var sal = ler()
        if (sal == null) {
            // ignoreDuplicates keeps whichever salt was stored first if two calls race, so the
            // re-read below returns the stored salt, not necessarily the UUID generated here.
            supabase.from("sal_da_conta").upsert(listOf(SalDaConta(usuarioId, UUID.randomUUID().toString()))) {
                ignoreDuplicates = true
            }
            sal = ler()
        }
        // Throws only if the row is still unreadable after the insert attempt.
        return sal ?: throw Exception("Sem sal da conta")
    }

    // ============ CONTINUIDADE ENTRE TELAS (sessoes_ativas) ============
    // Lê as OUTRAS telas abertas (sem incluir esta).

    /** Outras telas abertas com esta impressão, vistas há pouco. */
    suspend fun outrasTelas(impressao: String, clienteId: String): List<SessaoAtiva> {
        // Só as vistas nos últimos ~90 s.
        val viavel = Instant.now().minusMillis(90_000).toString()
        return supabase.from("sessoes_ativas").select {
            filter {
                eq("impressao", impressao)
                neq("cliente_id", clienteId)   // tira a nossa mesmo
                // viavel is now minus 90,000 ms, i.e. 90 seconds.
                gt("visto_em", viavel)
            }
            // Mais recente primeiro.
            order("visto_em", Order.DESCENDING)
        }.decodeList()
    }

    // ------------------------------------------------------------------
    // Sessão remota: cada tela em reprodução fica registrada na tabela
    // "sessoes_ativas", uma linha por usuário + cliente.
    // ------------------------------------------------------------------

    /** Registra (ou atualiza) a tela em reprodução deste cliente. */
    suspend fun sinalDeTela(
        clienteId: String, perfilNome: String, aparelhoNome: String, impressao: String,
    ) {
        supabase.postgrest["sessoes_ativas"].upsert(
            listOf(
                SessaoAtiva(
                    usuarioId,
                    clienteId,
                    perfilNome,
                    aparelhoNome,
                    impressao,
                    agora(),
                )
            ),
        ) {
            // Conflicts are matched on the user and client pair, so repeated calls for one client
            // update its single row and refresh its timestamp instead of adding rows.
            onConflict = "user_id,cliente_id"
        }
    }

    /** Saiu da tela do vídeo: remove a linha deste cliente. */
    suspend fun encerrarTela(clienteId: String) {
        supabase.postgrest["sessoes_ativas"].delete {
            filter {
                eq("cliente_id", clienteId)
            }
        }
    }

    /** Instante atual em ISO-8601. */
    private fun agora(): String = Instant.now().toString()

    // ------------------------------------------------------------------
    // Favoritos / assistidos / avaliações: por STREAM_ID (chave).
    // ------------------------------------------------------------------

    @Serializable
    data class ChaveVista(
        val tipo: String,
        @SerialName("stream_id") val streamId: String,
    )

    /**
     * The defaults let rows without perfil_id or obra still decode, and with default Json
     * settings, fields left at their defaults are not encoded.
     */
    @Serializable
    data class LinhaAvaliacao(
        val chave: String,
        val nota: Int,
        @SerialName("perfil_id") val perfilId: String? = null,
        val obra: String = "",
    )

    /**
     * Uma marcação: o [conteudo] na posição `posMs`, junto com a duração total
     * [duracaoMs].
     */
    data class Marcacao(
        val conteudo: Conteudo,
        val posMs: Long,
        val duracaoMs: Long,
    )

    /** Posição salva pra retomada: onde parou em ms + flag concluído. */
    @Serializable
    data class PosicaoSalva(
        @SerialName("pos_ms") val posMs: Long,
        val concluido: Boolean,
    )

    /**
     * Linha favoritada: a [chave] da linha e a [obra] a que ela pertence.
     */
    @Serializable
    data class LinhaFavoritoLida(
        val chave: String,
        val obra: String,
    )
}
