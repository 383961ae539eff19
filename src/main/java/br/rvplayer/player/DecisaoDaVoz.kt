package br.rvplayer.player

/** O que [decidirVoz] decidiu: o modo da voz, ou nulo (sem voz) com o motivo em [aviso]. */
data class DecisaoDaVoz(
    val modo: ModoDaVoz? = null,
    val aviso: String? = null,
)
