package br.rvplayer.player

import androidx.compose.runtime.Composable

/**
 * A tela do player com a transição atual, composta dentro do provedor de estado salvo.
 */
internal class TelaDoPlayerSalva(
    private val telaDoPlayer: @Composable (TransicaoDoPlayer?) -> Unit,
    private val transicao: TransicaoDoPlayer,
) {
    @Composable
    operator fun invoke() {
        // Always passes a non-null transition, though the parameter accepts null.
        telaDoPlayer(transicao)
    }
}
