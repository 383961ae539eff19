package br.rvplayer.player

import android.content.Context

/**
 * Controle de "já perguntou?" das avaliações: por perfil+título, guarda num
 * SharedPreferences.
 */
object PerguntasDeAvaliacao {
    private const val ARQUIVO = "avaliacao_perguntas"
    /**
     * A null profile becomes "-", so all profile-less calls share one flag per title.
     */
    private fun chaveDe(perfil: String?, titulo: String) = "${perfil ?: "-"}|$titulo"

    /** Já mandou a pergunta de avaliação pra essa mídia? (1x por perfil+mídia) */
    fun jaPerguntou(ctx: Context, perfil: String?, titulo: String): Boolean =
        ctx.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE).getBoolean(chaveDe(perfil, titulo), false)

    /** Marca que a pergunta de avaliação foi enviada pra essa mídia. */
    fun anotar(ctx: Context, perfil: String?, titulo: String) {
        // apply() updates the in-memory value at once, so jaPerguntou sees it immediately; the
        // disk write may happen later.
        ctx.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE).edit()
            .putBoolean(chaveDe(perfil, titulo), true).apply()
    }
}
