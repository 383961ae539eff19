/*
 * Action that forwards its card to AcoesTv.menuRapido when invoked.
 */
package br.rvplayer.player

internal class AcaoMenuRapido(private val acoes: AcoesTv, private val cartao: Cartao) : () -> Unit {
    override fun invoke() {
        acoes.menuRapido(cartao)
    }
}
