package br.rvplayer.player

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.time.Instant
import java.util.UUID
import kotlin.jvm.Volatile

/**
 * Acesso à nuvem (Supabase) do lado do programa.
 *
 * São chamadas SUSPEND: quem chama precisa estar numa corrotina (lifecycleScope)
 * ou num contexto suspend.
 */
object Dados {

    /**
     * Volatile so a coroutine on another thread reads the latest painel when building a list item.
     */
    @Volatile
    private var painel: Conta? = null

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

}
