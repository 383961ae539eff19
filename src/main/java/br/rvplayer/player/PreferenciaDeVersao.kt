package br.rvplayer.player

import java.util.Locale

object PreferenciaDeVersao {
    @Volatile
    var prefereDublado: Boolean = true

    /**
     * Verdadeiro quando o idioma da faixa de áudio é português ("pt" ou "por")
     * ou quando o idioma não é conhecido.
     */
    fun deIdiomaDeAudio(idioma: String?): Boolean =
        idioma == null || idioma.lowercase(Locale.ROOT).let {
            // This is a prefix match, so "pt-BR" or "PT" counts after lowercasing.
            it.startsWith("pt") || it.startsWith("por")
        }
}
