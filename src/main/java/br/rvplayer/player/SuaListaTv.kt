/*
 * Builds the TV library screen from session and catalog state: a header that shows either the "Sua
 * lista" title or details of the focused card, then a lazy column of rows. SuaListaTv derives
 * sorted favourites and named-list selections and keeps the focused card and its caption as local
 * state. montarLinhas adds the continue-watching row itself and hands favourites and each named
 * list to fileira. Focus callbacks from the cards write back into that state, which drives both
 * the header and the background images. Entry focus is marked only on the first item of the first
 * row that is shown.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Biblioteca do usuário no TV: Continuar assistindo primeiro, depois
 * Favoritos e depois cada lista nomeada.
 */
@Composable
fun SuaListaTv(sessao: SessaoViewModel, catalogo: EstadoCatalogo, conta: Conta?, acoes: AcoesTv) {
    val continuarOrdenado = sessao.continuarOrdenado
    val favoritos = sessao.favoritos
    val porChave = catalogo.porChave
    val preferenciasDosPerfis = sessao.preferenciasDosPerfis
    // The lambda reads catalogo.porChave, which is the same value as the porChave key, so the sort
    // reruns only when favourites, the catalog map or profile preferences change.
    val favoritosOrdenados = remember(favoritos, porChave, preferenciasDosPerfis) {
        favoritosOrdenados(sessao, catalogo.porChave)
    }
    val listas = sessao.listas
    // Item keys missing from the catalog are dropped, and a list left with no cards yields no
    // Selecao, so no empty row appears. For example, a list of three keys with one absent from the
    // catalog becomes a row of two cards.
    val selecoes = remember(listas, catalogo.porChave, sessao.preferenciasDosPerfis) {
        sessao.listasOrdenadas
            .mapNotNull { lista ->
                lista.itens.mapNotNull { catalogo.porChave[it.chave] }
                    .takeIf { itens -> itens.isNotEmpty() }
                    ?.let { Selecao(lista.nome, it) }
            }
    }
    // Both values are written only by the focus callbacks passed to montarLinhas, and the header
    // and background follow them.
    var focado by remember { mutableStateOf<Cartao?>(null) }
    var legenda by remember { mutableStateOf<String?>(null) }
    val imagens = imagensDeFundo(focado)
    PublicarFundoTv(imagens, null, conta)

    Column(Modifier.fillMaxSize()) {
        Box(
            Modifier
                .padding(start = 48.dp, top = 32.dp)
                .fillMaxWidth()
                .height(150.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Copying the delegated var into a local val lets the null check smart-cast destaque
            // to Cartao.
            val destaque = focado
            if (destaque == null) {
                Text("Sua lista", style = Tipo.titulo.copy(fontSize = 34.sp, fontWeight = FontWeight.Bold))
            } else {
                InformacaoDoDestaque(DestaqueTv(destaque, legenda))
            }
        }
        // The hint replaces the rows only when all three sources are empty at once.
        if (continuarOrdenado.isEmpty() && favoritosOrdenados.isEmpty() && selecoes.isEmpty()) {
            Text(
                "Nada aqui ainda. Segure OK num título para favoritar ou salvar numa lista.",
                Modifier.padding(start = 48.dp, top = 12.dp),
                style = Tipo.apoio.copy(fontSize = 17.sp),
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().esmaecerTopo(SOBREPOSICAO_DO_TOPO_TV),
                contentPadding = PaddingValues(start = RECUO_DAS_FILEIRAS_TV, top = 10.dp, bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // montarLinhas is a plain function, not a LazyListScope extension, so the column's
                // scope is passed explicitly as this.
                montarLinhas(
                    continuarOrdenado, favoritosOrdenados, selecoes,
                    acoes, catalogo,
                    { focado = it },
                    { legenda = it },
                    conta,
                    this,
                )
            }
        }
    }
}

private fun montarLinhas(
    continuar: List<ItemHistorico>,
    favoritos: List<Cartao>,
    selecoes: List<Selecao>,
    tv: AcoesTv,
    catalogo: EstadoCatalogo,
    aoFocar: (Cartao?) -> Unit,
    aoFocarLegenda: (String?) -> Unit,
    conta: Conta?,
    scope: LazyListScope,
) {
    if (continuar.isNotEmpty()) {
        scope.item(key = "continuar") {
            FileiraTv("Continuar assistindo", estilo = EstiloDaFaixa.CONTINUAR) {
                // On focus, the history item is mapped to a catalog card through chaveDoCatalogo.
                // If no card matches, aoFocar receives null and the header falls back to the "Sua
                // lista" title.
                items(continuar, key = { it.chave }) { item ->
                    ContinuarTv(
                        item = item,
                        largura = 210.dp,
                        aoTocar = { tv.retomar(item) },
                        aoSegurar = { tv.menuContinuar(item) },
                        aoFocar = {
                            aoFocar(catalogo.porChave[chaveDoCatalogo(item)])
                            aoFocarLegenda(legendaDoContinuar(item))
                        },
                        modifier = Modifier.entradaDaAreaTv(item == continuar.first()),
                    )
                }
            }
        }
    }
    if (favoritos.isNotEmpty()) {
        // Favourites take the entry focus only when there is no continue-watching row ahead of
        // them.
        fileira(scope, tv, conta, "favoritos", "Favoritos", favoritos, continuar.isEmpty(), aoFocar, aoFocarLegenda)
    }
    // The row key joins the index and the title, so two lists with the same name still get
    // distinct keys, such as "lista:0:Filmes" and "lista:1:Filmes".
    selecoes.forEachIndexed { index, selecao ->
        fileira(
            scope, tv, conta, "lista:$index:${selecao.titulo}", selecao.titulo, selecao.itens,
            continuar.isEmpty() && favoritos.isEmpty() && index == 0, aoFocar, aoFocarLegenda,
        )
    }
}

/**
 * Builds one row of cover cards. Live items are wider (170 dp against 104 dp) and open a channel
 * rather than the card. Focusing a cover clears the caption that a continue-watching item may have
 * set.
 */
private fun fileira(
    scope: LazyListScope,
    acoes: AcoesTv,
    conta: Conta?,
    chave: String,
    titulo: String,
    itens: List<Cartao>,
    entrada: Boolean,
    aoFocar: (Cartao?) -> Unit,
    aoFocarLegenda: (String?) -> Unit,
) {
    scope.item(key = chave) {
        FileiraTv(titulo) {
            // Each card's chave is prefixed with the row key, so a title that appears in both
            // Favoritos and a named list gets a different chave in each row.
            items(itens, key = { it.chave }) { cartao ->
                CapaTv(
                    cartao = cartao,
                    largura = if (cartao.tipo == "live") 170.dp else 104.dp,
                    aoTocar = { if (cartao.tipo == "live") acoes.abrirCanal(cartao) else acoes.abrirCartao(cartao) },
                    aoSegurar = { acoes.menuRapido(cartao) },
                    aoPlay = { acoes.assistir(cartao) },
                    aoFocar = {
                        aoFocar(cartao)
                        aoFocarLegenda(null)
                    },
                    chave = "$chave:${cartao.chave}",
                    modifier = Modifier.entradaDaAreaTv(entrada && cartao == itens.first()),
                    destacado = true,
                    conta = conta,
                )
            }
        }
    }
}
