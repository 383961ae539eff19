/*
 * Renders one episode row of a lazy list at index i. It looks up completion and history progress
 * with the key "series:" plus the episode id, builds a remembered click handler, and passes these
 * to LinhaDeEpisodioTv.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class EpisodiosTvEpisodioItem(
    private val items: List<Episodio>,
    private val atual: String,
    private val concluidos: Set<String>,
    private val porEpisodio: Map<String, ItemHistorico>,
    private val indiceAtual: Int,
    private val daTemporada: List<Episodio>,
    private val aoFechar: () -> Unit,
    private val sempreEscolher: Boolean,
    private val aoEscolher: (Episodio) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val episodio = items[i]
        val estaNaTelaAberta = episodio.id == atual
        // Both lookups use the same prefixed id. A missing entry gives false and null.
        val concluido = "series:${episodio.id}" in concluidos
        val progresso = porEpisodio["series:${episodio.id}"]
        // The handler is rebuilt only when one of its five inputs changes, not on every
        // recomposition.
        val aoPressionar = remember(aoFechar, sempreEscolher, episodio, atual, aoEscolher) {
            EscolherEpisodioAoClicar(aoFechar, sempreEscolher, episodio, atual, aoEscolher)
        }
        // The row gets focoInicialTv if it is the open episode, or if indiceAtual is below zero
        // and it is the season's first episode. For example, indiceAtual = -1 on the first episode
        // takes it.
        LinhaDeEpisodioTv(
            episodio = episodio,
            atual = estaNaTelaAberta,
            concluido = concluido,
            item = progresso,
            modifier = if (
                !estaNaTelaAberta &&
                (indiceAtual >= 0 || episodio != daTemporada.first())
            ) {
                Modifier
            } else {
                Modifier.focoInicialTv()
            },
            aoClicar = aoPressionar
        )
    }
}
