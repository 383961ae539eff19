package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlin.random.Random

// Faixas com menos títulos que isso não entram em cena.
private const val MINIMO_POR_FAIXA = 6
// Quantas capas cada faixa carrega, no máximo.
private const val TETO_POR_FAIXA = 20

/**
 * "Porque você assistiu X" — monta as vitrines a partir do que você já viu.
 *
 *  - Para cada item do histórico, na ordem em que vem, descobre a categoria
 *    dele no catálogo.
 *  - A *primeira* a tocar em determinada categoria vira âncora — as seguintes,
 *    do mesmo gênero, não viram faixa.
 *  - Filtra o próprio item assistido, o que está em [vistos] e o que está
 *    *dentro* do histórico.
 *  - Faixas com menos de [MINIMO_POR_FAIXA] títulos não aparecem.
 */
fun recomendacoes(
    historico: List<ItemHistorico>,
    porChave: Map<String, Cartao>,
    catalogo: List<Cartao>,
    vistos: Set<String>,
    maximo: Int = 3,
): List<Selecao> {
    if (historico.isEmpty() || catalogo.isEmpty()) return emptyList()
    // Keys go through chaveDoCatalogo, so watching any episode drops the whole series from every
    // row.
    val assistidos = historico.map { chaveDoCatalogo(it) }.toSet()
    val porCategoria = catalogo.groupBy { it.categoriaId }
    val categoriasUsadas = mutableSetOf<String?>()
    val faixas = mutableListOf<Selecao>()
    for (item in historico) {
        // This is checked before an item is used, so there are never more than maximo rows.
        // Skipped items do not count toward it.
        if (faixas.size >= maximo) break
        // History items not found in the catalog are skipped without using up a category.
        val ancora = porChave[chaveDoCatalogo(item)] ?: continue
        val cat = ancora.categoriaId ?: continue
        // The first history item to reach a category anchors it, and later items of that category
        // are skipped. A category is marked used even when its row is later dropped for having
        // fewer than MINIMO_POR_FAIXA titles, so it is never retried.
        if (!categoriasUsadas.add(cat)) continue
        // Filtering comes before sorting and the cut. Each row keeps the 20 newest titles that
        // survive the filters, not whatever is left of the 20 newest.
        val filmes = porCategoria[cat].orEmpty().asSequence()
            .filter { it.chave != ancora.chave }
            .filter { it.chave !in vistos && it.chave !in assistidos }
            // Os que entraram por último no catálogo vêm primeiro.
            .sortedByDescending { it.adicionado }
            .take(TETO_POR_FAIXA)
            .toList()
        // With the constants above, a row holds between 6 and 20 titles.
        if (filmes.size >= MINIMO_POR_FAIXA) {
            faixas += Selecao(titulo = "Porque você assistiu ${ancora.nome}", itens = filmes)
        }
    }
    return faixas
}

/**
 * As categorias que mais aparecem no histórico, contando um por item que se
 * acha no catálogo, da mais frequente pra menos frequente.
 */
fun categoriasPreferidas(
    historico: List<ItemHistorico>,
    porChave: Map<String, Cartao>,
    quantas: Int = 5,
): Set<String> = historico
    .asSequence()
    .mapNotNull { porChave[chaveDoCatalogo(it)]?.categoriaId }
    .groupingBy { it }.eachCount()
    .entries.sortedByDescending { it.value }
    .take(quantas)
    .map { it.key }
    .toSet()

/**
 * "Escolher por mim": um título qualquer, sem você precisar olhar prateleira.
 *
 * Critério, em ordem: (1) não visto e fora da fila; (2) entre esses, prefere
 * as [categoriasPreferidas], se alguma bater; (3) senão, qualquer um deles.
 *
 * [evitar] tira a chave que está na tela, pra "trocar" não devolver o mesmo
 * título.
 */
fun escolherPorMim(
    catalogo: List<Cartao>,
    vistos: Set<String>,
    emAndamento: Set<String>,
    categoriasPreferidas: Set<String>,
    evitar: String? = null,
    aleatorio: Random = Random.Default,
): Cartao? {
    val livres = catalogo.filter {
        it.chave !in vistos && it.chave !in emAndamento && it.chave != evitar
    }
    // Nothing is free, so the pick falls back to any title except evitar. If evitar is the only
    // title, it is returned anyway. The result is null only for an empty catalog.
    if (livres.isEmpty()) {
        // Já assistiu o catálogo inteiro. Melhor sugerir *alguma coisa* que
        // devolver nada.
        return catalogo.filter { it.chave != evitar }.randomOrNull(aleatorio)
            ?: catalogo.randomOrNull(aleatorio)
    }
    val preferidos = livres.filter { it.categoriaId in categoriasPreferidas }
    // livres is not empty here, so random() does not throw.
    return (preferidos.ifEmpty { livres }).random(aleatorio)
}

/**
 * A folha com **um** título sorteado. As trocas de título usam *fade*.
 *
 * "Ver este" marca o título; quando a folha fecha, abre o marcado (se houver)
 * e chama [aoFechar].
 */
@Composable
fun FolhaEscolhaPorMim(
    catalogo: List<Cartao>,
    vistos: Set<String>,
    emAndamento: Set<String>,
    preferidas: Set<String>,
    nomeDaCategoria: (String?) -> String,
    aoAbrir: (Cartao) -> Unit,
    aoFechar: () -> Unit,
) {
    // With no keys, remember draws only once, when the sheet first appears. Later changes to the
    // catalog or sets only apply on "Escolher outro".
    var escolhido by remember { mutableStateOf(escolherPorMim(catalogo, vistos, emAndamento, preferidas)) }
    var aberto by remember { mutableStateOf<Cartao?>(null) }
    // On close, the marked title is opened before aoFechar runs.
    Folha(
        aoFechar = { aberto?.let(aoAbrir); aoFechar() },
        fecharAgora = aberto != null,
    ) {
        Text("Escolha por mim", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(4.dp))
        Text(
            if (preferidas.isEmpty()) "Um título qualquer do catálogo."
            else "Do que você costuma assistir, e que você ainda não viu.",
            style = Tipo.miudo,
        )
        Spacer(Modifier.height(20.dp))
        // A local copy of the delegated state lets the null check narrow the type. The button
        // lambdas also use this copy.
        val sorteado = escolhido
        if (sorteado == null) {
            Text("Não achei nada pra sugerir.", style = Tipo.apoio)
        } else {
            AnimatedContent(
                targetState = sorteado,
                transitionSpec = {
                    fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida())
                },
                label = "sorteio",
            ) { cartao ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A width of 96dp at 2:3 gives a 144dp tall cover.
                    AsyncImage(
                        model = cartao.capa,
                        contentDescription = cartao.nome,
                        modifier = Modifier
                            .width(96.dp)
                            .aspectRatio(2f / 3f)
                            .clip(RoundedCornerShape(9.dp))
                            .background(Cores.elevada),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            cartao.nome,
                            style = Tipo.corpo.copy(
                                fontSize = 15.sp.tamanhoTv(18.sp),
                                fontWeight = FontWeight.Medium,
                                lineHeight = 20.sp,
                            ),
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            listOfNotNull(
                                if (cartao.tipo == "series") "Série" else "Filme",
                                nomeDaCategoria(cartao.categoriaId),
                            ).joinToString(" · "),
                            style = Tipo.miudo,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Spacer(Modifier.height(22.dp))
            // This only marks the title. Opening it waits for the sheet to close.
            BotaoSolido("Ver este", { aberto = sorteado })
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                "Escolher outro",
                {
                    // The current key is passed as evitar, so the new draw differs unless it is
                    // the only title in the catalog.
                    escolhido = escolherPorMim(catalogo, vistos, emAndamento, preferidas, sorteado.chave)
                },
            )
        }
    }
}
