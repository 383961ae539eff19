package br.rvplayer.player

import androidx.compose.runtime.MutableState

/**
 * Foca o cartão ao receber foco na grade.
 */
private class FocarCartaoAcao(
    private val naVitrine: MutableState<Boolean>,
    private val focado: MutableState<Cartao?>,
    private val cartao: Cartao
) : Function0<Unit> {
    /**
     * Binds the three values; all state changes happen inside focarCartao.
     */
    override fun invoke() = focarCartao(naVitrine, focado, cartao)
}
