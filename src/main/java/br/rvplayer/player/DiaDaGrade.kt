package br.rvplayer.player

/**
 * Um dia do guia de programação: `indice`, `rotulo` exibido e os `programas` do dia.
 */
data class DiaDaGrade(
  val indice: Int,
  val rotulo: String,
  val programas: List<NoAr>,
)
