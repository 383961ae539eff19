package br.rvplayer.player

/** O gênero de uma categoria. */
internal enum class GeneroDaCategoria {
    ACAO, COMEDIA, TERROR, ROMANCE, INFANTIL, DOCUMENTARIO, DRAMA, FICCAO,
    SUSPENSE, ESPORTES, MUSICA, FAMILIA, LANCAMENTOS, NACIONAL, RELIGIOSO, GUERRA,
    STREAMING, IDIOMA,
    /** Sem gênero reconhecido. */
    PADRAO,
}
