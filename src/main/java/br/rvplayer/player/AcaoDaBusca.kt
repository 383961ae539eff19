package br.rvplayer.player

/** Ícone do campo de busca trocado conforme o texto digitado. */
enum class AcaoDaBusca { LIMPAR, MICROFONE, NADA }
