package br.rvplayer.player

/** Cada tipo de seção decide o estilo da sua faixa. */
enum class TipoDeSecao(val estilo: EstiloDaFaixa) {
    /**
     * Each constant must pass a style, because there is no default.
     */
    FRANQUIA(EstiloDaFaixa.LISTA),
    CATEGORIA(EstiloDaFaixa.COLECAO),
    GOSTAR(EstiloDaFaixa.RECOMENDACAO),
    LANCAMENTOS(EstiloDaFaixa.RECENTES),
}
