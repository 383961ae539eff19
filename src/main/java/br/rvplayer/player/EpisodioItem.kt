/*
 * Renders the episode row at an index of a lazy list and flags the episode whose id equals
 * conteudo.streamId as playing; tapping that row does nothing, while tapping any other row calls
 * aoTrocarEpisodio.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class EpisodioItem(
    private val episodios: List<Episodio>,
    private val conteudo: Conteudo,
    private val porEpisodio: Map<String, ItemHistorico>,
    private val aoTrocarEpisodio: (Episodio) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                    val ep = episodios[index]; val attual = ep.id == conteudo.streamId
                    // History is keyed as "series:" plus the episode id, and a missing entry
                    // yields null.
                    val h = porEpisodio["series:${ep.id}"]
                    val mostra = conteudo.capa
                    LinhaDeEpisodioNoPlayer(
                        ep, assistindo = attual, historico = h, capaAlternativa = mostra,
                        aoClicar = { if (ep.id != conteudo.streamId) aoTrocarEpisodio(ep) }
                    )
    }
}
