/*
 * A shared no-op callback for places that require an action value.
 */
package br.rvplayer.player

object AcaoVazia : () -> Unit {
    override fun invoke() {}
}
