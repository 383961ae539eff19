package br.rvplayer.player

/** Referência a [SessaoViewModel.limparHistorico]. */
@Suppress("FunctionName")
internal fun LimparHistoricoRef(
    sessao: SessaoViewModel
): (EscopoLimpeza, PeriodoLimpeza) -> Unit =
    { escopo, periodo -> sessao.limparHistorico(escopo, periodo) }
