package br.rvplayer.player

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** "Suas listas": grade de listas do usuário, criação e edição. */
@Composable
private fun GradeDeListas(
    model: SessaoViewModel,
    pad: Dp,
    padV: Dp,
    emGrade: Boolean,
    aoAbrir: (String) -> Unit,
) {
    var criando by remember { mutableStateOf(false) }
    var nome by remember { mutableStateOf("") }
    var salvando by remember { mutableStateOf(false) }
    var editada by remember { mutableStateOf<ListaComItens?>(null) }
    val porChave = LocalCatalogoPorChave.current

    // With no lists, the empty state and an early return replace the grid until creation starts.
    if (model.listas.isEmpty() && !criando) {
        Vazio(
            "Você não tem listas",
            "Separe títulos do seu jeito, como \"Domingo à tarde\".",
        ) {
            BotaoSolido(
                "Criar uma lista",
                { criando = true },
                modifier = Modifier.widthIn(max = 260.dp).focoInicialTv(),
            )
        }
        return
    }

    val listasOrdenadas = model.listasOrdenadas
    ColecaoReordenavel(
        listasOrdenadas,
        { it.id },
        if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) 220.dp else 150.dp) else GridCells.Fixed(1),
        pad,
        if (emGrade) 14.dp else 8.dp,
        { ids -> model.salvarOrdem("listas", model.listas.map { it.id }, ids) },
        padV,
        {
            if (criando) {
                // Spans the whole row so the form never sits in a single grid cell.
                item(key = "@nova", span = { GridItemSpan(maxLineSpan) }) {
                    NovaLista(nome, salvando, model) {
                        criando = false
                        nome = ""
                    }
                }
            }
        },
        {
            // Hidden while the form is open.
            if (!criando) {
                item(key = "@mais") { MaisListas(emGrade) { criando = true } }
            }
        },
    ) { lista ->
        if (emGrade) {
            CartaoDeLista(lista, porChave, { aoAbrir(lista.id) })
        } else {
            LinhaDeListaPropria(lista, porChave, { aoAbrir(lista.id) })
        }
    }
    editada?.let { lst ->
        EditarLista(
            lst,
            { id, novoNome -> model.renomearLista(id, novoNome) },
            { model.apagarLista(it) },
            { editada = null },
        )
    }
}

/** Capas (URLs) da lista para o mosaico, das entradas mais recentes, com fallback para a capa do item. */
fun capasDaLista(lista: ListaComItens, porChave: Map<String, Cartao>): List<String> {
    // A null criadoEm becomes "", which sorts below any non-empty value, so those items go last.
    val recentes = lista.itens.sortedByDescending { it.criadoEm ?: "" }
    // The catalog cover wins over the item's own. Missing or blank covers are dropped, so there
    // can be fewer covers than items.
    val capas = recentes.mapNotNull { item ->
        (porChave[item.chave]?.capa ?: item.capa)?.takeIf { it.isNotBlank() }
    }
    return capaDaLista(capas)
}

/**
 * Regra do mosaico da lista: 4 capas entram no mosaico; com menos de 4, usa apenas a capa
 * mais recente como capa única da lista. A lista chega ordenada da mais recente para a menos.
 */
fun capaDaLista(capasRecentes: List<String>): List<String> {
    // Five covers keep the first four for the mosaic; three keep only the newest one; an empty
    // list stays empty.
    return if (capasRecentes.size >= 4) capasRecentes.take(4) else capasRecentes.take(1)
}
