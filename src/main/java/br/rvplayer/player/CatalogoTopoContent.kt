/*
 * Bundles the catalog header's settings, shared mutable states and callbacks, so the header can be
 * composed by one call with no arguments. Invoking it passes every field, in declaration order, to
 * TopoConteudo, inside a scope where LocalLembrarFocoTv is false. The MutableState and
 * MutableIntState objects are held by reference, so any change the header makes to them is seen by
 * whoever created them.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Conteúdo do topo do catálogo. */
internal class CatalogoTopoContent(
    private val topoEmDegrade: Boolean,
    private val mostrarSugestoes: Boolean, private val escolherSugestao: (String) -> Unit,
    private val aba: Aba, private val nomeDaCategoria: String,
    private val fixadas: List<Categoria>, private val categoria: MutableState<String?>,
    private val escolhendoCategoria: MutableState<Boolean>,
    private val alturaDaBusca: MutableIntState, private val catalogo: EstadoCatalogo,
    private val naSala: Boolean, private val busca: MutableState<String>,
    private val dispensouSugestoes: MutableState<Boolean>,
    private val aoEntrarEmSala: () -> Unit,
    private val podeOuvir: Boolean, private val sugestoes: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // Dentro do topo, o foco da TV não é lembrado.
        CompositionLocalProvider(LocalLembrarFocoTv provides false) {
            // The arguments are positional, so their order must match TopoConteudo's parameter
            // list.
            TopoConteudo(
        topoEmDegrade, mostrarSugestoes, escolherSugestao, aba, nomeDaCategoria,
        fixadas, categoria, escolhendoCategoria, alturaDaBusca, catalogo, naSala,
        busca, dispensouSugestoes, aoEntrarEmSala, podeOuvir, sugestoes,
    )
        }
    }
}
