package br.rvplayer.player

import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Login, cadastro, saída e exclusão da conta, e os perfis guardados no banco.
object Dados {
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
        // Runs even if some deletes failed, and signOut runs even if this fails, so excluirConta
        // does not throw from these calls.
        try { supabase.postgrest.rpc("excluir_minha_conta") }   // apaga o login
        catch (_: Throwable) {}
        try { supabase.auth.signOut() } catch (_: Throwable) {}
    }

    // ---- perfis -------------------------------------------------------------

    suspend fun perfis(): List<Perfil> = supabase.from("perfis")
        .select { order("criado_em", Order.ASCENDING) }.decodeList()

    /**
     * select() makes the insert return the new row for decodeSingle.
     */
    suspend fun criarPerfil(nome: String, cor: String): Perfil = supabase.from("perfis")
        .insert(listOf(Perfil(contaId = usuarioId, nome = nome.trim(), cor = cor))) { select() }
        .decodeSingle()

    suspend fun atualizarPerfil(id: String, nome: String, fotoUrl: String?) {
        supabase.from("perfis").update({
            set("nome", nome.trim())
            if (fotoUrl != null) set("foto_url", fotoUrl)   // null = mantém a foto atual
        }) { filter { eq("id", id) } }
    }

    /** Define (ou troca) o PIN de um perfil. Passe o hash, nunca o PIN em claro. */
    suspend fun definirPinDoPerfil(id: String, pinHash: String) {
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
}
