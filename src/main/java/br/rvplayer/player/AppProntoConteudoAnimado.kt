/*
 * Renders each screen of an animated content switch. It is invoked with the animation scope and
 * that screen's content, and it exposes the scope to descendants through a composition local. When
 * content is present, it builds a DetalheFichaLambda from the content plus every held dependency
 * and calls it at once. The MutableState holders are passed through as the same objects, so
 * whatever the detail lambda writes into them (open film, current series, screen, pending PIN
 * action) is read by every other holder of those states.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * O conteúdo de cada tela do AnimatedContent, com o escopo da animação disponível às fichas
 * desta subárvore.
 */
internal class AppProntoConteudoAnimado(
    private val catalogo: EstadoCatalogo,
    private val sessao: SessaoViewModel,
    private val posicoes: Map<String, Long>,
    private val conta: Conta,
    private val naSala: Boolean,
    private val sync: SyncClient,
    private val player: PlayerViewModel,
    private val escopo: CoroutineScope,
    private val estado: State<EstadoSala>,
    private val salvandoEmLista: MutableState<Cartao?>,
    private val filmeAberto: MutableState<Filme?>,
    private val nomeSerieAtual: MutableState<String?>,
    private val episodiosDaSerie: MutableState<List<Episodio>>,
    private val tela: MutableState<Tela>,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val serieAberta: MutableState<Serie?>,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
) {
    /**
     * Takes the scope and content in the shape of AnimatedContent's content lambda, and provides
     * whichever scope is currently animating on each recomposition.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, conteudo: Any?) {
        // As fichas de dentro leem o escopo da animação da tela.
        CompositionLocalProvider(LocalVisibilidadeDaFicha provides scope) {
            // A null conteudo leaves the provider empty for that animation state. The arguments
            // are passed positionally, so their order must match DetalheFichaLambda's parameters.
            if (conteudo != null) DetalheFichaLambda(
                conteudo, catalogo, sessao, posicoes, conta, naSala, sync,
                player, escopo, estado,
                salvandoEmLista,
                filmeAberto, nomeSerieAtual, episodiosDaSerie,
                tela, telaOcupada, aposTelaLivre, esperandoTela,
                serieAberta, acaoAposPin,
            )()
        }
    }
}
