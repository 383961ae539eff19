package br.rvplayer.player

import java.io.File

/** Estado da checagem e do download de uma versão nova do app. */
sealed interface SituacaoDaAtualizacao {
    /** Procurando uma versão nova. */
    data object Procurando : SituacaoDaAtualizacao

    /** Não há versão mais nova que a instalada. */
    data object EmDia : SituacaoDaAtualizacao

    /** Algo deu errado; `motivo` diz o quê. */
    data class Falhou(val versao: VersaoPublicada?, val motivo: String) : SituacaoDaAtualizacao

    data class Disponivel(val versao: VersaoPublicada) : SituacaoDaAtualizacao

    /** Baixando a versão; `fracao` vai de 0 a 1 (0 se o tamanho não é conhecido). */
    data class Baixando(val versao: VersaoPublicada, val baixados: Long) : SituacaoDaAtualizacao {
        /**
         * With a size of 0 the fraction stays 0 instead of dividing by zero. Otherwise, 1,500
         * bytes of 1,000 is clamped to 1.
         */
        val fracao: Float
            get() = if (versao.bytes > 0) (baixados.toFloat() / versao.bytes).coerceIn(0f, 1f) else 0f
    }

    data class Pronta(val versao: VersaoPublicada, val arquivo: File) : SituacaoDaAtualizacao
}
