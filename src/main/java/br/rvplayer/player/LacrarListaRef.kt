package br.rvplayer.player

/** Referência a [SessaoViewModel.lacrarListaPara] como função de dois textos. */
@Suppress("FunctionName")
internal fun LacrarListaRef(
    sessao: SessaoViewModel
): (String, String) -> String? = { lista, para -> sessao.lacrarListaPara(lista, para) }
