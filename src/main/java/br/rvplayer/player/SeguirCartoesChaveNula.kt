/*
 * A key function that returns null for every card it receives.
 */
package br.rvplayer.player

object SeguirCartoesChaveNula : (Cartao) -> Any? {
    override fun invoke(c: Cartao): Nothing? = null
}
