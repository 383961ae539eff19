package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Os três estados da aba Lista, os dois últimos aqui embaixo ao lado
 * do seletor de vistas.
 */
enum class VistaDaLista {
    Raiz, Listas, Aparencia
}

/**
 * A célula de capa de uma lista: até quatro retratos lado a lado,
 * com CROP (preenche a célula e corta a sobra, sem esticar, sem
 * deixar barra preta).
 *
 * Layout por nº de capas válidas (sem placeholder; sem foto real
 * não desenha):
 *   - 0 capas → Ícone de lista em vez da grade (tema).
 *   - 1 capa  → 1 célula cheia.
 *   - 2 capas → [1×2]: duas colunas.
 *   - 3 capas → [1×3]: três colunas.
 *   - 4 capas → [2×2]: grade 2 colunas × 2 linhas.
 *   - 5+ capas → só as primeiras 4 (a lista nunca cresce a célula).
 *
 * Cada retrato: Crop centralizado; onError apaga AQUELA célula (sem
 * tampar as irmãs); o update do listUrls rearma a carga da URL
 * nova; recomposição NUNCA mexe no que já carregou (estabilidade).
 */
@Composable
private fun CapaDaLista(list: List<String>, modifier: Modifier) {
    // Lista crua vinda do mapa (fachada já dedupa posições, capas
    // válidas seguem). Deduplicada AQUI também por defesa (uma
    // mesma URL nunca ocupa duas células, mesmo se o mapa mudar
    // sob a lista futuramente… barato).
    val listClean = remember(list) {
        // Blanks are dropped before distinct so they never take a cell, and take(4) runs after
        // distinct, so the four kept are the first four different URLs; for example [a, a, "", b,
        // c, d, e] becomes [a, b, c, d].
        list.filter {
            it.isNotBlank()
        }.distinct().take(4)
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.fundo),
        contentAlignment = Alignment.Center
    ) {
        if (listClean.isEmpty()) {
            // Zero capa real (lista vazia ou só regras pendentes):
            // PlaylistPlay no tom secundário, como o Ícone já é.
            IconeLista(
                Modifier.size(22.dp),
                Cores.secundario
            )
            // Box is inline, so this return leaves CapaDaLista itself, and the when below only
            // runs with one to four URLs.
            return
        }
        when (listClean.size) {
            1 -> CelulaDeCapa(
                listClean.first(),
                Modifier.fillMaxSize()
            )

            3 -> Row(Modifier.fillMaxSize()) {
                // Every column except the last one (index 2) gets a 1dp end padding, which leaves
                // two 1dp gaps between three equal-weight columns.
                listClean.forEachIndexed { i, url ->
                    CelulaDeCapa(
                        url = url,
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .padding(
                                end = if (i ==
                                    2
                                ) {
                                    0.dp
                                } else {
                                    1.dp
                                }
                            )
                    )
                }
            }

            // The left column holds indices 0 and 1 from top to bottom and the right column holds
            // 2 and 3; its end padding and the spacers draw the 1dp gaps of the 2×2 grid.
            4 -> Row(Modifier.fillMaxSize()) {
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(end = 1.dp)
                ) {
                    CelulaDeCapa(
                        url = listClean[0],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                    // Both cells have weight(1f), so they split the height left after this 1dp
                    // spacer equally.
                    Spacer(Modifier.height(1.dp))
                    CelulaDeCapa(
                        url = listClean[1],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                ) {
                    CelulaDeCapa(
                        url = listClean[2],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                    Spacer(Modifier.height(1.dp))
                    CelulaDeCapa(
                        url = listClean[3],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Linha de uma lista do próprio usuário: capa, nome, resumo de itens
 * e o ícone de linhas à direita. Toque (sem indicação) chama [function].
 */
@Composable
private fun LinhaDeListaPropria(itens: ListaComItens, map: Map<String, Cartao>, function: () -> Unit) {
    // This is recomputed only when itens or map changes, so recomposition passes the same list and
    // the remember(list) in CapaDaLista keeps its result.
    val list = remember(itens, map) { capasDaLista(itens, map) }
    // Clip comes before background so the fill is rounded, and padding comes after clickable so
    // the 8dp margin also answers a touch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.superficie)
            .focoTv("lista:" + itens.id)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { function() }
            )
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CapaDaLista(list, Modifier.size(56.dp))
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text the width left between the 56dp cover and the icon, so a long
        // name is cut with an ellipsis and never pushes the icon out.
        Column(Modifier.weight(1f)) {
            Text(
                itens.nome,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Tipo.corpo.copy(
                    fontSize = 14.sp.tamanhoTv(18.sp),
                    fontWeight = FontWeight.Medium
                )
            )
            Text(resumoDaLista(itens.itens.size), style = Tipo.miudo)
        }
        IconeLinhas(Modifier.size(18.dp), Cores.apagado)
    }
}
