package br.rvplayer.player

/** Uma linha da lista de canais: o cartão de um canal, ou um título de agrupamento. */
sealed interface LinhaDeCanal {
    val chave: String

    data class Titulo(val nome: String) : LinhaDeCanal {
        override val chave: String
            get() = "" + nome
    }

    data class Canal(val cartao: Cartao) : LinhaDeCanal {
        override val chave: String
            get() = cartao.chave
    }
}
