/*
 * Stores the twelve values the Início list needs. Each time it is invoked with a LazyListScope, it
 * forwards them to inicioDoTipoItens with that scope as the last argument.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

/** Conteúdo da lista do Início de um tipo: repassa as capturas e o
 *  escopo da lista a [inicioDoTipoItens]. */
internal class InicioDoTipoItensDaLista(
    private val destaque: Destaque?,
    private val faixas: FaixasDoTipo,
    private val categoriasDaAba: List<Selecao>,
    private val sessao: SessaoViewModel,
    private val aoAbrirCartao: (Cartao) -> Unit,
    private val lista: LazyListState,
    private val aoRetomar: (ItemHistorico) -> Unit,
    private val aoAbrirMenuDoContinuar: (ItemHistorico) -> Unit,
    private val quantas: MutableIntState,
    private val aoVerTodas: (Aba) -> Unit,
    private val aba: Aba,
    private val aoAtualizar: (() -> Unit)?,
) : Function1<LazyListScope, Unit> {
    /**
     * The scope exists only when the list runs this lambda, so it cannot be captured at
     * construction.
     */
    override fun invoke(local: LazyListScope) {
        // quantas and lista are state objects passed by reference, so any write through them is
        // seen by every other holder of the same instance.
        inicioDoTipoItens(
            destaque, faixas, categoriasDaAba, sessao, aoAbrirCartao, lista,
            aoRetomar, aoAbrirMenuDoContinuar, quantas, aoVerTodas, aba,
            aoAtualizar, local
        )
    }
}
