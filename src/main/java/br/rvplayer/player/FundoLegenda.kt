package br.rvplayer.player

/** O fundo da legenda, com o rótulo mostrado ao usuário. */
enum class FundoLegenda(val rotulo: String) { SOMBRA("Sombra"), CAIXA("Caixa"), SEM_FUNDO("Sem fundo") }
