package br.rvplayer.player

/**
 * Uma opção de um painel da TV.
 *
 * @property aba a aba à qual a opção pertence, ou nula.
 * @property rotulo o que o menu mostra.
 * @property chave o identificador da opção.
 */
data class OpcaoTv(val aba: Aba?, val rotulo: String, val chave: String)
