package br.rvplayer.player

/**
 * Período pra limpar o histórico: rótulo e tamanho da janela em milissegundos.
 */
enum class PeriodoLimpeza(val rotulo: String, val janelaMs: Long) {
    UM_DIA("Últimas 24 horas", 24L * 60 * 60 * 1000),
    SETE_DIAS("Últimos 7 dias", 7L * 24 * 60 * 60 * 1000),
    /**
     * 30 days is 2,592,000,000 ms, beyond Int range; the L keeps the product in Long.
     */
    TRINTA_DIAS("Últimos 30 dias", 30L * 24 * 60 * 60 * 1000),
    SEMPRE("Desde o começo", Long.MAX_VALUE),
}
