package br.rvplayer.player

import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

object Dados {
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

    /** O aparelho atual está autorizado pra conta? */
    suspend fun aparelhoAutorizado(): Boolean =
        supabase.postgrest.rpc("aparelho_autorizado").decodeAs<Boolean>()

    /** Plano da conta. */
    suspend fun meuPlano(): Plano =
        Plano.daResposta(supabase.postgrest.rpc("meu_plano").data)
}
