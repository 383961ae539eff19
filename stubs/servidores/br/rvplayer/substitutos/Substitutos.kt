// Substitutos dos servidores de fora, para os testes e o lançador: cada um roda em 127.0.0.1, na
// porta que o BuildConfig do app aponta. Este arquivo só os reúne e lê as portas das configurações.
package br.rvplayer.substitutos

import br.rvplayer.player.BuildConfig
import java.net.URI

object Substitutos {
    /** A porta de um endereço das configurações (BuildConfig), onde o substituto escuta. */
    fun portaDe(endereco: String): Int = URI(endereco).port

    /** Inicia todos os substitutos que ainda não estão de pé. */
    @Synchronized
    fun iniciarTodos() {
        Backend.iniciar(portaDe(BuildConfig.SUPABASE_URL))
        PainelSubstituto.iniciar(portaDe(BuildConfig.LISTA_DE_DEMONSTRACAO))
        Sincronia.iniciar(portaDe(BuildConfig.URL_SERVIDOR), BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_CHAVE)
        CofreDeChaves.instalar()
        ServidorDeAtualizacoes.iniciar(portaDe(BuildConfig.URL_ATUALIZACOES))
    }
}
