/*
 * Shows a two-column channel picker inside the TV player, with category rows on the left and the
 * channels of the chosen category on the right. `categoriaEscolhida` is the shared state: it picks
 * the visible channel list, decides which category row holds the left-side focus requester, and
 * rebuilds the channel column when it changes. Each category choice increments `foco`, which
 * relaunches an effect that retries moving focus into the channel list. The D-pad right and left
 * arrows move focus between the two columns through two `FocusRequester`s.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val TODOS_NO_PLAYER = "@todos"
private const val FAVORITOS_NO_PLAYER = "@favoritos"

/** Lista de canais em duas colunas: categorias à esquerda, canais da seleção à direita.
 *  Abre no canal que está tocando; navega com D-pad sem sair do player. */
@Composable
internal fun CanaisNoPlayerTv(
    canais: List<Cartao>,
    categorias: List<Categoria>,
    favoritos: Set<String>,
    conta: Conta,
    cacheEpg: CacheDeEpg,
    canalId: String?,
    aoAbrirCanal: (Cartao) -> Unit,
) {
    // Channel numbers are looked up by `chave` and recomputed only when the `canais` list changes.
    val numeros = remember(canais) { numerosDosCanais(canais) }
    // `groupBy` keeps the original channel order inside each category.
    val porCategoria = remember(canais) { canais.groupBy { it.categoriaId } }
    val categoriasComCanais = remember(categorias, porCategoria) {
        // Categories with no channels are dropped, so the left column never offers an empty
        // category.
        categorias.filter { !porCategoria[it.id].isNullOrEmpty() }
    }

    // Categoria inicial = a do canal em exibição, se ela tiver canais.
    val cartaoAtual = remember(canais, canalId) { canais.firstOrNull { it.id == canalId } }
    var categoriaEscolhida by remember {
        mutableStateOf(
            cartaoAtual?.categoriaId?.takeIf { porCategoria.containsKey(it) } ?: TODOS_NO_PLAYER,
        )
    }
    val canaisVisiveis = remember(categoriaEscolhida, canais, favoritos, porCategoria) {
        when (categoriaEscolhida) {
            TODOS_NO_PLAYER -> canais
            // Favorites match on `chave`, not on `id`.
            FAVORITOS_NO_PLAYER -> canais.filter { it.chave in favoritos }
            else -> porCategoria[categoriaEscolhida] ?: emptyList()
        }
    }

    val entradaDosCanais = remember { FocusRequester() }
    val categoriaEscolhidaRequester = remember { FocusRequester() }

    // `indexOfFirst` gives -1 when the playing channel is not in the visible list; coercing it to
    // 0 gives the focus requester to the first row instead.
    val indiceAtual = canaisVisiveis.indexOfFirst { it.id == canalId }.coerceAtLeast(0)
    // The list opens two rows above the current channel so it is not pinned to the top. For
    // example, index 7 starts the scroll at item 5, and index 1 starts it at 0. The state is
    // recreated per category, using `indiceAtual` as it is at that moment.
    val listaCanaisState = remember(categoriaEscolhida) {
        LazyListState((indiceAtual - 2).coerceAtLeast(0))
    }

    // Cada mudança deste valor pede de novo o foco na lista de canais.
    var foco by remember { mutableIntStateOf(1) }
    // Keyed on `foco`, so it runs on first composition and again after every increment. A new
    // increment cancels any attempts still running.
    LaunchedEffect(foco) {
        // A lista pode ainda não estar pronta; tenta por até 30 frames.
        var tentativas = 0
        while (tentativas < 30) {
            // Waits one frame before each try so the lazy rows can compose and attach the
            // requester. After 30 failed tries it gives up without an error.
            withFrameNanos { }
            if (entradaDosCanais.tentarFoco()) break
            tentativas++
        }
    }

    Text(
        text = "Canais",
        style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    )
    Spacer(Modifier.height(16.dp))

    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(
            modifier = Modifier
                .width(200.dp)
                .fillMaxHeight()
                .onKeyEvent {
                    // The right arrow is consumed only when the focus move succeeds; otherwise the
                    // event keeps propagating.
                    it.type == KeyEventType.KeyDown &&
                        it.key == Key.DirectionRight &&
                        entradaDosCanais.tentarFoco()
                },
            state = rememberLazyListState(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Só a categoria escolhida recebe o requester usado pela seta para a esquerda.
            fun Modifier.seEscolhida(id: String): Modifier =
                if (categoriaEscolhida == id) focusRequester(categoriaEscolhidaRequester) else this

            item(key = TODOS_NO_PLAYER) {
                ItemTodosCanais(
                    escolhida = categoriaEscolhida == TODOS_NO_PLAYER,
                    modifier = Modifier.seEscolhida(TODOS_NO_PLAYER),
                    aoEscolher = {
                        categoriaEscolhida = TODOS_NO_PLAYER
                        foco++
                    },
                )
            }
            // The Favorites row appears only while at least one channel is a favorite. If the last
            // favorite is removed while this row is selected, the row disappears and the channel
            // list becomes empty.
            if (canais.any { it.chave in favoritos }) {
                item(key = FAVORITOS_NO_PLAYER) {
                    ItemFavoritos(
                        escolhida = categoriaEscolhida == FAVORITOS_NO_PLAYER,
                        modifier = Modifier.seEscolhida(FAVORITOS_NO_PLAYER),
                        aoEscolher = {
                            categoriaEscolhida = FAVORITOS_NO_PLAYER
                            foco++
                        },
                    )
                }
            }
            // Category ids are used as lazy keys. They must be unique and must differ from the two
            // special keys above.
            items(categoriasComCanais, key = { it.id }) { categoria ->
                ItemCategoria(
                    categoria = categoria,
                    escolhida = categoriaEscolhida == categoria.id,
                    modifier = Modifier.seEscolhida(categoria.id),
                    aoEscolher = {
                        categoriaEscolhida = categoria.id
                        foco++
                    },
                )
            }
        }

        Spacer(Modifier.width(14.dp))

        // Rebuilds the channel column on each category change, so the focus requester is attached
        // to the new row at `indiceAtual`.
        key(categoriaEscolhida) {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .faixaTv()
                    .onKeyEvent {
                        // The left arrow returns focus to the chosen category's row, which is the
                        // only row carrying `categoriaEscolhidaRequester`.
                        it.type == KeyEventType.KeyDown &&
                            it.key == Key.DirectionLeft &&
                            categoriaEscolhidaRequester.tentarFoco()
                    },
                state = listaCanaisState,
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Shows a placeholder row instead of a blank column. This row has no focus
                // requester, so the focus retries in the effect fail.
                if (canaisVisiveis.isEmpty()) {
                    item {
                        Text(text = "Nenhum canal")
                    }
                }
                // Rows are keyed by `chave`, which must be unique within the visible list.
                items(count = canaisVisiveis.size, key = { canaisVisiveis[it].chave }) { indice ->
                    ItemCanal(
                        cartao = canaisVisiveis[indice],
                        indice = indice,
                        cacheEpg = cacheEpg,
                        conta = conta,
                        canalId = canalId,
                        aoAbrirCanal = aoAbrirCanal,
                        indiceAtual = indiceAtual,
                        entradaDosCanais = entradaDosCanais,
                        numeros = numeros,
                    )
                }
            }
        }
    }
}

/** Linha "Todos" da coluna de categorias. */
@Composable
private fun ItemTodosCanais(escolhida: Boolean, modifier: Modifier, aoEscolher: () -> Unit) =
    LinhaTv(aoEscolher, modifier, selecionada = escolhida, conteudo = ComposableSingletonsCanaisNoPlayerTvKt.rotuloTodos)

/** Linha "Favoritos" da coluna de categorias. */
@Composable
private fun ItemFavoritos(escolhida: Boolean, modifier: Modifier, aoEscolher: () -> Unit) =
    LinhaTv(aoEscolher, modifier, selecionada = escolhida, conteudo = ComposableSingletonsCanaisNoPlayerTvKt.rotuloFavoritos)

/** Linha de uma categoria, com o cadeado quando bloqueada. */
@Composable
private fun ItemCategoria(categoria: Categoria, escolhida: Boolean, modifier: Modifier, aoEscolher: () -> Unit) {
    // The name content is built once per `categoria` value.
    val nome = remember(categoria) { AoVivoTvNomeCategoria(categoria) }
    LinhaTv(aoEscolher, modifier, selecionada = escolhida) { focada -> nome(this, focada) }
}

/** Linha de um canal: número, nome e o que está no ar; o canal em exibição recebe o foco de entrada. */
@Composable
private fun ItemCanal(
    cartao: Cartao,
    indice: Int,
    cacheEpg: CacheDeEpg,
    conta: Conta,
    canalId: String?,
    aoAbrirCanal: (Cartao) -> Unit,
    indiceAtual: Int,
    entradaDosCanais: FocusRequester,
    numeros: Map<String, Int>,
) {
    // Gets what is on air for this channel by its `id` from the EPG cache and account.
    val ar = lembrarNoAr(cacheEpg, conta, cartao.id)
    LinhaTv(
        aoTocar = { aoAbrirCanal(cartao) },
        modifier = if (indice == indiceAtual) Modifier.focusRequester(entradaDosCanais) else Modifier,
        selecionada = cartao.id == canalId,
    ) { focada ->
        Text("${numeros[cartao.chave] ?: ""}", Modifier.width(44.dp), style = Tipo.miudo, color = LocalContentColorTv(focada))
        // Takes the remaining width so a long name is cut to one line with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(cartao.nome, style = Tipo.corpo, color = LocalContentColorTv(focada), maxLines = 1, overflow = TextOverflow.Ellipsis)
            LinhaNoAr(ar)
        }
    }
}
