/*
 * Click action that opens the given channel through acoes.abrirCanal.
 */
package br.rvplayer.player

internal class AoVivoTvGuiaAbrirCanal(private val acoes: AcoesTv, private val canal: Cartao) : () -> Unit {

    override fun invoke() = acoes.abrirCanal(canal)
}
