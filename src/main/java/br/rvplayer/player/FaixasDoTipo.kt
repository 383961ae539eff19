package br.rvplayer.player

/** Faixas de um tipo: continuar, recentes, recomendadas, fixadas e maiores. */
data class FaixasDoTipo(
    val continuar: List<ItemHistorico>,
    val recentes: List<Cartao>,
    val recomendadas: List<Selecao>,
    val fixadas: List<Selecao>,
    val maiores: List<Selecao>
)
