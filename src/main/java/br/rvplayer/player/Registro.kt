package br.rvplayer.player

/**
 * O desfecho de registrar o aparelho.
 */
sealed interface Registro {
    /** Tudo certo: este aparelho está cadastrado e tem acesso. */
    data class Autorizado(val limite: Int) : Registro
    /** O limite de aparelhos estourou: precisa desconectar alguém. */
    data class SemVaga(val limite: Int, val aparelhos: List<AparelhoDaConta>) : Registro {
        /**
         * Recomputed on each read from limite and the size of this instance's list.
         */
        val precisamSair: Int get() = quantosPrecisamSair(limite, aparelhos.size)
    }
    /**
     * Este aparelho foi desconectado; [porOutroAparelho] diz se foi outro
     * aparelho que tomou a vaga.
     */
    data class Removido(val porOutroAparelho: Boolean) : Registro
    /** Não foi possível registrar o aparelho. */
    data class Falhou(val mensagem: String) : Registro
}
