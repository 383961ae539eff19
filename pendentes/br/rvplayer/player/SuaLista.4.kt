package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Seção "Favoritos" da Sua lista, em grade de capas ou em linhas.
@Composable
private fun FavoritosDaLista(
    itens: List<Cartao>,
    emGrade: Boolean,
    espacoH: Dp,
    espacoV: Dp,
    sessao: SessaoViewModel,
    aoAbrir: (Cartao) -> Unit,
    aoReordenar: (List<String>) -> Unit,
) {
    // When the list is empty, the placeholder is shown and no collection is composed.
    if (itens.isEmpty()) {
        Vazio(
            "Nenhum favorito",
            "Toque na estrela da ficha de um título — ou segure a capa — para guardar aqui.",
        )
        return
    }
    // Adaptive cells set a minimum width, and the grid fits as many columns as it can. On TV that
    // minimum is 40dp larger, for example 128 + 40 = 168dp.
    val larguraCelula = (if (sessao.grandeNaGrade) 128 else 104).dp
    val colunas =
        if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) larguraCelula + 40.dp else larguraCelula)
        else GridCells.Fixed(1)
    val espacamento = if (emGrade) 12.dp else 8.dp
    // Remembered so ColecaoReordenavel receives the same key function on every recomposition; each
    // card is keyed by its chave.
    val chavePorItem: (Cartao) -> Any = remember { { it.chave } }
    ColecaoReordenavel(
        itens = itens,
        chavePorItem = chavePorItem,
        colunas = colunas,
        espacoH = espacoH,
        espacoV = espacoV,
        espacamento = espacamento,
        aoReordenar = aoReordenar,
    ) { cartao ->
        if (emGrade) {
            CapaComSelo(cartao, aoTocar = { aoAbrir(cartao) })
        } else {
            LinhaDeTitulo(
                capa = cartao.capa,
                nome = cartao.nome,
                tipo = cartao.tipo,
                aoTocar = { aoAbrir(cartao) },
                extra = { Text(cartao.playlistNome, style = Tipo.miudo, color = Cores.texto3, overflow = TextOverflow.Ellipsis, maxLines = 1) },
            )
        }
    }
}

// Capa de um favorito com o selo do tipo e o nome embaixo; encolhe um pouco ao ser pressionada.
@Composable
private fun CapaComSelo(cartao: Cartao, aoTocar: () -> Unit) {
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.96f else 1f,
        animationSpec = Movimento.toque(),
        label = "capaSelo",
    )
    Column(
        modifier = Modifier
            .scale(escala)
            .clip(RoundedCornerShape(9.dp))
            .focoTv("fav:${cartao.chave}")
            .clickable(interacao, null) {
                // The origin is recorded under the same "fav:" key given to focoTv and
                // capaDeOrigem, and before aoTocar runs.
                OrigemDaFicha.anotar("fav:${cartao.chave}", cartao.chave)
                aoTocar()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The ratio is width over height. At 120dp wide, a live cover is 67.5dp tall and any other
        // cover is 180dp tall.
        val razao = if (cartao.tipo == "live") 16f / 9f else 2f / 3f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(razao)
                .capaDeOrigem("fav:${cartao.chave}")
                .clip(RoundedCornerShape(9.dp))
                .background(Cores.elevada),
            contentAlignment = Alignment.TopStart,
        ) {
            CapaCarregando(
                capa = cartao.capa,
                nome = cartao.nome,
                modifier = Modifier.fillMaxSize(),
                escala = if (cartao.tipo == "live") ContentScale.Fit else ContentScale.Crop,
            )
            SeloDeTipo(rotuloDoTipo(cartao.tipo), Modifier.align(Alignment.TopStart).padding(6.dp))
        }
        Spacer(Modifier.height(6.dp))
        Text(
            cartao.nome,
            style = Tipo.miudo.copy(color = Cores.texto, fontSize = 11.5.sp.tamanhoTv(14.sp)),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
