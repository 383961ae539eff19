/*
 * Renders the episode at a lazy-list index as a 260 dp card, flagged as current, completed and
 * with its history entry. The click is a remembered SeguirEpisodioAoClicar that closes and may
 * switch episode.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SeguirEpisodiosItem(private val items: List<Episodio>, private val conteudo: Conteudo, private val sessao: SessaoViewModel, private val porEpisodio: Map<String, ItemHistorico>, private val daTemporada: List<Episodio>, private val proximo: Int, private val aoFechar: () -> Unit, private val aoTrocarEpisodio: (Episodio) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ep = items[i]
        val atual = ep.id == conteudo.streamId
        // Completion and history share the key format series:<id>, so an episode with id 42 is
        // looked up as series:42 in both.
        val assistido = sessao.concluidos.contains("series:${ep.id}")
        val progresso = porEpisodio["series:${ep.id}"]
        // o próximo episódio recebe o foco inicial
        val modifier = if (ep == daTemporada[proximo]) Modifier.focoInicialTv() else Modifier
        // The remember keys match the constructor arguments, so a new click object is built only
        // when one of them changes.
        val function = remember(aoFechar, ep, conteudo, aoTrocarEpisodio) {
            SeguirEpisodioAoClicar(aoFechar, ep, conteudo, aoTrocarEpisodio)
        }
        CartaoDeEpisodioTv(episodio = ep, atual = atual, concluido = assistido, item = progresso, largura = 260.dp, modifier = modifier, aoClicar = function)
    }
}
