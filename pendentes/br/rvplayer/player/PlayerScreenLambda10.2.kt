/*
 * Holds screen state and callbacks so they can run later as a two-argument function that forwards
 * every field, in declaration order, to playerScreenLambda10.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

class `PlayerScreenLambda10`(
  val conta: Conta,
  val client: SyncClient,
  val model: SessaoViewModel,
  val lista: List<*>,
  val episodio: Episodio,
  val lista1: List<*>,
  val lista2: List<*>,
  val epg: CacheDeEpg,
  val onEvent8: (Any?) -> Any?,
  val onEvent9: (Any?) -> Any?,
  val onEvent10: (Any?) -> Any?,
  val onEvent11: (Any?) -> Any?,
  val transicao: TransicaoDoPlayer,
  val onEvent13: () -> Any?,
  val inteiro1: Int,
  val inteiro2: Int,
  val inteiro3: Int
) : Function2<Any?, Any?, Any?> {
  /**
   * The first argument must be a Composer and the second an Int, or the casts throw
   * ClassCastException.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? = playerScreenLambda10(conta, client, model,
      lista, episodio, lista1, lista2, epg, onEvent8, onEvent9, onEvent10, onEvent11, transicao,
      onEvent13, inteiro1, inteiro2, inteiro3, p1 as Composer, p2 as Int)
}
