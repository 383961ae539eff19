/*
 * A no-argument callback that writes its captured temporada into the shared temporadaSelecionada
 * state whenever invoked.
 */
package br.rvplayer.player

private class SelecionarTemporada(
    private val temporada: kotlin.Int,
    private val temporadaSelecionada: androidx.compose.runtime.MutableIntState,
) : () -> Unit {

    override fun invoke(): kotlin.Unit {
        temporadaSelecionada.intValue = temporada
    }

}
