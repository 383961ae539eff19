/*
 * Content-type function that ignores its argument and returns null for any input.
 */
package br.rvplayer.player

private object AoVivoTvGuiaTipoNulo : (Any?) -> Any? {

    override fun invoke(p1: Any?) = null
}
