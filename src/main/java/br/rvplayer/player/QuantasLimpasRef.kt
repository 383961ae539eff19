package br.rvplayer.player

/** Referência a [SessaoViewModel.quantasSeriamLimpas]: quantos itens uma
 *  limpeza do histórico alcançaria. */
@Suppress("FunctionName")
internal fun QuantasLimpasRef(
    sessao: SessaoViewModel
): (EscopoLimpeza, PeriodoLimpeza) -> Int =
    { escopo, periodo -> sessao.quantasSeriamLimpas(escopo, periodo) }
