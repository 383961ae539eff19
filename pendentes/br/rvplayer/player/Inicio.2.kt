/*
 * Builds the home screen as a lazily scrolled column of catalogue sections, with a top bar laid
 * over it. The catalogue is collected from the session model, and each section is emitted only
 * when its data is present or non-empty, in a fixed order and under its own key. One list state is
 * shared by the column, the highlight card and the top bar. The bar measures its own height and
 * gets a lambda that turns the scroll position into a 0–1 value.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

// ──────────────────────── tela inicial ────────────────────────

/** Altura da barra do topo do Início, abaixo da barra de status. */
private val ALTURA_DA_BARRA_DO_INICIO = 96.dp

/**
 * Início: uma coluna de rolagem com o destaque, as fileiras de continuar, a lista, as seleções,
 * os recentes e o anúncio, com a barra do topo sobreposta.
 */
@Composable
internal fun TelaInicio(
    model: SessaoViewModel,
    emBusca: Boolean,
    mostrarEscolha: Boolean,
    ocultarAnuncio: Boolean,
    aoAbrir: (ItemCatalogo) -> Unit,
    aoContinuar: (ItemCatalogo) -> Unit,
    aoRemoverDoContinuar: (ItemCatalogo) -> Unit,
    aoVerTodas: () -> Unit,
    aoEscolher: () -> Unit,
    aoBuscar: () -> Unit,
) {
    // collectAsState recomposes this screen on every new catalogue value, so all the section data
    // below is re-read together.
    val catalogo by model.catalogo.collectAsState()
    // The same state goes to CartaoDestaque and to the bar's lambda, so both read the column's
    // actual scroll position.
    val estadoLista = rememberLazyListState()

    // Altura medida da barra do topo, em px, usada para a opacidade do fundo.
    var alturaDaBarra by remember { mutableIntStateOf(0) }

    // Dados de seção.
    val destaque = catalogo.destaque
    val continuar = catalogo.continuar
    val quarenta = catalogo.quarenta
    val minhaLista = catalogo.minhaLista
    val listas = catalogo.listas
    val recomendacoes = catalogo.recomendacoes
    val selecoes = catalogo.selecoes

    // Box stacks its children in declaration order, so the bar declared after the LazyColumn is
    // drawn on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = estadoLista,
        ) {
            if (destaque != null) {
                // Fixed keys let the column keep each section's item state when sections before it
                // appear or disappear.
                item(key = "destaque") {
                    CartaoDestaque(destaque, model, aoAbrir, estadoLista)
                }
            }
            if (continuar.isNotEmpty()) {
                item(key = "continuar") {
                    FileiraContinuar(continuar, aoContinuar, aoRemoverDoContinuar)
                }
            }
            if (quarenta.isNotEmpty()) {
                item(key = "quarenta") {
                    FileiraQuarenta(quarenta, aoContinuar, aoRemoverDoContinuar)
                }
            }
            if (minhaLista.isNotEmpty()) {
                item(key = "lista") {
                    FileiraMinhaLista(minhaLista, model, aoAbrir, aoVerTodas)
                }
            }
            // The "lista:" and "rec:" prefixes keep a list and a recommendation with the same
            // title from sharing a key. Titles must still be unique within each list, because
            // LazyColumn rejects duplicate keys.
            items(listas, key = { "lista:" + it.titulo }) { selecao ->
                FileiraSelecao(selecao, model, aoAbrir, aoVerTodas)
            }
            // Recommendation rows get no aoVerTodas callback, unlike the rows in listas.
            items(recomendacoes, key = { "rec:" + it.titulo }) { selecao ->
                FileiraSelecao(selecao, model, aoAbrir)
            }
            if (catalogo.recentes.isNotEmpty()) {
                item(key = "recentes") {
                    FileiraRecentes(catalogo, model, aoAbrir)
                }
            }
            // O anúncio da casa some quando o chamador pede para ocultá-lo.
            model.anuncioDoInicio?.takeUnless { ocultarAnuncio }?.let { anuncio ->
                item(key = "patrocinado") {
                    AnuncioPatrocinado(anuncio, model)
                }
            }
            // These keys are bare titles, so a selection's title must not equal any other key in
            // the column.
            items(selecoes, key = { it.titulo }) { selecao ->
                FileiraSelecao(selecao, model, aoAbrir)
            }
            if (mostrarEscolha) {
                item(key = "escolha") {
                    BotaoEscolha(aoEscolher)
                }
            }
        }

        // onSizeChanged reports the height in pixels and writes it to alturaDaBarra, which the
        // lambda below divides by.
        Box(modifier = Modifier.onSizeChanged { alturaDaBarra = it.height }) {
            BarraDoInicio(emBusca, aoBuscar) {
                // Once the first item has scrolled away the value is 1. Otherwise it is offset
                // divided by bar height: with a 240 px bar, an offset of 120 gives 0.5 and 300
                // gives 1.25, clamped to 1. Before the bar is measured its height is 0, and
                // coerceAtLeast(1) turns that into 1, so any offset of at least 1 already gives 1.
                if (estadoLista.firstVisibleItemIndex > 0) {
                    1f
                } else {
                    (estadoLista.firstVisibleItemScrollOffset / alturaDaBarra.coerceAtLeast(1).toFloat())
                        .coerceIn(0f, 1f)
                }
            }
        }
    }
}
