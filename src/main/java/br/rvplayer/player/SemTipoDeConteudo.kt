/*
 * A single shared function object that returns null for any input.
 */
package br.rvplayer.player

private /* synthetic */ object SemTipoDeConteudo : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? = null

}
