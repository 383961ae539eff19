package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Libera o slot de fundo — usado como retorno de [DisposableEffect]
 * Criado por [PublicarFundoTv]
 */
class PublicarFundoTvEffect(
    private val fundo:  FundoDaTv,
    private val eu:     Any,
) : DisposableEffectResult {
    /**
     * Compose calls this on leaving composition or key change; releases slot for `eu`.
     */
    override fun dispose() { fundo.soltar(eu) }
}
