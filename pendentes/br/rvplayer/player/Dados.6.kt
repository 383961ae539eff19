package br.rvplayer.player

import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.time.Instant

object Dados {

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

}
