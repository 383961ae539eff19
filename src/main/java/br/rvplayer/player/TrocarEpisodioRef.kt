/*
 * Turns the player, sync client, account, session and screen-state holders into an (Episodio) ->
 * Unit function, so the caller passes only the chosen episode. Each invoke forwards every captured
 * value plus that episode to trocarEpisodio.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Troca o episódio em reprodução. */
private class TrocarEpisodioRef(
    private val player: PlayerViewModel,
    private val nomeSerieAtual: MutableState<String?>,
    private val sync: SyncClient,
    private val conta: Conta,
    private val sessao: SessaoViewModel,
    private val naSala: Boolean,
    private val tela: MutableState<Tela>,
    private val escopo: CoroutineScope,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val estado: State<EstadoSala>,
) : (Episodio) -> Unit {
    override fun invoke(ep: Episodio) {
        // invoke is not a suspend function, so trocarEpisodio runs as a plain direct call, and any
        // value it returns is dropped.
        trocarEpisodio(player, nomeSerieAtual, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, ep)
    }
}
