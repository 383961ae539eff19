/*
 * Builds and draws the related-title rows on a title's detail page. palavrasDaFranquia reduces a
 * name to its core words and mesmaFranquia compares two such word lists. secoesDaFicha fills the
 * franchise, same-category, suggestion and newest sections in that order, sharing one set of used
 * keys so a card lands in at most one section. lembrarSecoesDaFicha runs that work off the main
 * thread and repeats it when its inputs change. SecoesDaFicha and SecaoDaFichaLinha then render
 * each section as a horizontal row of covers.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Palavras do título sem o subtítulo, sem enfeites e ligações, e sem números ou termos de continuação no fim. */
fun palavrasDaFranquia(nome: String): List<String> {
    // Normalizes with normalizarBusca, splits on single spaces and drops empty pieces and any word
    // found in ENFEITE or LIGACAO.
    fun reduzir(texto: String): MutableList<String> = normalizarBusca(texto)
        .split(' ')
        .filter { it.isNotEmpty() && it !in ENFEITE && it !in LIGACAO }
        .toMutableList()

    // Only the first separator splits the name, and a hyphen counts only with spaces around it, so
    // "Spider-Man" stays whole.
    val primeiraParte = nome.split(SEPARADOR_DE_SUBTITULO, limit = 2).first()
    // If everything before the subtitle was filler, the full name is reduced instead, and the
    // result can still be empty.
    val palavras = reduzir(primeiraParte).ifEmpty { reduzir(nome) }
    // Retira do fim números e termos como "parte" ou "temporada", mantendo ao menos uma palavra.
    while (palavras.size > 1) {
        val ultima = palavras.last()
        // For example, the words toy, story, 3 lose the final 3 and stop at story, giving toy,
        // story.
        if (ultima.all(Char::isDigit)) {
            palavras.removeAt(palavras.lastIndex)
        } else if (palavras.last() in CONTINUACAO) {
            palavras.removeAt(palavras.lastIndex)
        } else {
            break
        }
    }
    return palavras
}

/** Duas palavras específicas deixam entrar a irmã; uma palavra só exige nome claramente específico. */
fun mesmaFranquia(a: List<String>, b: List<String>): Boolean {
    // An empty word list never matches anything.
    if (a.isEmpty() || b.isEmpty()) return false
    // Identical lists still need at least three letters in total, so a lone two-letter word
    // matches nothing.
    if (a == b) return a.sumOf(String::length) >= 3
    // When both lists have two or more words, only the first two are compared, so later words may
    // differ.
    return if (a.size >= 2 && b.size >= 2) {
        a[0] == b[0] && a[1] == b[1]
    } else {
        // At least one side has a single word. It must have five or more letters and equal the
        // other side's first word, so alien matches alien, romulus, but a four-letter word never
        // matches here.
        val especifica = if (a.size == 1) a[0] else b[0]
        val neutra = if (a.size == 1) b else a
        especifica.length >= 5 && neutra[0] == especifica
    }
}

private val SEPARADOR_DE_SUBTITULO = Regex("""\s*[:–—|]\s*|\s+-\s+""")
/**
 * Words stripped from the end of the list by palavrasDaFranquia, beside pure digit runs.
 */
private val CONTINUACAO = setOf(
    "parte", "part", "capitulo", "chapter", "volume", "vol", "episodio",
    "temporada", "dois", "tres", "quatro", "cinco", "two", "three", "four", "five",
)

// Números com zeros à esquerda para que "2" venha antes de "10" na ordenação.
private fun ordemNatural(cartão: Cartao): String =
    cartão.busca.replace(Regex("""\d+""")) { it.value.padStart(6, '0') }

/** Monta as seções de relacionados da ficha sem repetir cartões entre elas. */
fun secoesDaFicha(
    base: Cartao,
    catalogo: List<Cartao>,
    nomeDaCategoria: String?,
    historico: List<ItemHistorico>,
    porChave: Map<String, Cartao>,
    vistos: Set<String>,
    avaliacoes: Map<String, Int>,
): List<SecaoDaFicha> {
    // An empty catalog yields no sections at all.
    if (catalogo.isEmpty()) return emptyList()
    // Seeding the set with the base key keeps the title itself out of every section.
    val usados = mutableSetOf(base.chave)
    val resultado = mutableListOf<SecaoDaFicha>()
    fun livre(cartão: Cartao) = cartão.chave !in usados

    // A list shorter than minimo is dropped without marking its cards as used, so later sections
    // can still pick them.
    fun guardar(
        tipo: TipoDeSecao,
        titulo: String,
        itens: List<Cartao>,
        minimo: Int = 1,
    ) {
        if (itens.size < minimo) return
        usados += itens.map(Cartao::chave)
        resultado += SecaoDaFicha(tipo, titulo, itens)
    }

    val palavrasBase = palavrasDaFranquia(base.nome)
    // The first word is a quick substring filter on busca before the costlier word comparison. A
    // name with no words gets no franchise section.
    palavrasBase.firstOrNull()?.let { inicial ->
        val franquia = catalogo
            .asSequence()
            .filter { livre(it) && inicial in it.busca }
            .filter { mesmaFranquia(palavrasBase, palavrasDaFranquia(it.nome)) }
            .sortedWith(compareBy(::ordemNatural))
            .take(TETO_DA_SECAO)
            .toList()
        guardar(TipoDeSecao.FRANQUIA, "Da mesma franquia", franquia)
    }

    // Runs only when the base card has a category, with the newest cards first by adicionado.
    base.categoriaId?.let { categoria ->
        val similares = catalogo
            .asSequence()
            .filter { it.categoriaId == categoria && livre(it) }
            .sortedByDescending(Cartao::adicionado)
            .take(TETO_DA_SECAO)
            .toList()
        guardar(
            TipoDeSecao.CATEGORIA,
            if (nomeDaCategoria != null) "Mais de $nomeDaCategoria" else "Da mesma categoria",
            similares,
        )
    }

    // Keys already watched or in the history, mapped with chaveDoCatalogo, are kept out of
    // suggestions.
    val proprios = buildSet {
        addAll(vistos)
        historico.forEach { add(chaveDoCatalogo(it)) }
    }
    // Adds the categories of positively rated cards. mapNotNull skips ratings whose key is missing
    // from porChave or whose card has no category.
    val preferidas = categoriasPreferidas(historico, porChave) +
        avaliacoes.filterValues { it > 0 }.keys.mapNotNull { porChave[it]?.categoriaId }
    // The base's own category is left out because the category section already covers it.
    val categoriasSeguras = preferidas.filterNot { it == base.categoriaId }
    if (categoriasSeguras.isNotEmpty()) {
        val recomendados = catalogo
            .asSequence()
            .filter {
                // Cards rated below zero are excluded, and unrated cards count as zero.
                it.categoriaId in categoriasSeguras && livre(it) &&
                    it.chave !in proprios && (avaliacoes[it.chave] ?: 0) >= 0
            }
            .sortedByDescending(Cartao::adicionado)
            .groupBy(Cartao::categoriaId)
            .values
            .map { it.iterator() }
        // Alterna entre as categorias, um cartão de cada por rodada.
        val escolhidos = buildList {
            // Takes one card per category in each round. With category A holding three cards and B
            // holding one, the picks are A1, B1, A2, A3. It stops at 18 cards or after a round
            // that adds nothing.
            while (size < TETO_DA_SECAO && recomendados.isNotEmpty()) {
                var avancou = false
                val iterator = recomendados.iterator()
                while (iterator.hasNext() && size < TETO_DA_SECAO) {
                    val alternativas = iterator.next()
                    if (alternativas.hasNext()) {
                        add(alternativas.next())
                        avancou = true
                    }
                }
                if (!avancou) break
            }
        }
        // Fewer than six picks means no suggestion section.
        guardar(TipoDeSecao.GOSTAR, "Você também pode gostar", escolhidos, minimo = MINIMO_DA_SUGESTAO)
    }

    // A zero adicionado excludes undated cards. Only vistos is excluded here, not the history.
    val lancamentos = catalogo
        .asSequence()
        .filter { it.adicionado > 0L && livre(it) && it.chave !in vistos }
        .sortedByDescending(Cartao::adicionado)
        .take(TETO_DA_SECAO)
        .toList()
    guardar(TipoDeSecao.LANCAMENTOS, "Lançamentos", lancamentos, minimo = MINIMO_DA_SUGESTAO)

    return resultado
}

private const val TETO_DA_SECAO = 18
private const val MINIMO_DA_SUGESTAO = 6

@Composable
fun lembrarSecoesDaFicha(
    base: Cartao,
    doTipo: List<Cartao>,
    nomeDaCategoria: String?,
    sessao: SessaoViewModel,
    porChave: Map<String, Cartao>,
): List<SecaoDaFicha> {
    // These session values are read here so they can serve as produceState keys. A change in any
    // of them restarts the computation, while porChave is not a key.
    val historico = sessao.historicoCompleto
    val concluidos = sessao.concluidos
    val avaliacoes = sessao.avaliacoes
    // Starts empty, so no sections show until the first computation finishes.
    return produceState(
        initialValue = emptyList<SecaoDaFicha>(),
        base.chave, doTipo, nomeDaCategoria, historico, concluidos, avaliacoes,
    ) {
        // Runs the catalog scan on the Default dispatcher.
        value = withContext(Dispatchers.Default) {
            secoesDaFicha(base, doTipo, nomeDaCategoria, historico, porChave, concluidos, avaliacoes)
        }
    }.value
}

/** Desenha cada seção da ficha como uma faixa horizontal. */
@Composable
fun SecoesDaFicha(
    secoes: List<SecaoDaFicha>,
    aoTocar: (Cartao) -> Unit,
) {
    secoes.forEach { secao ->
        SecaoDaFichaLinha(secao, aoTocar)
    }
}

@Composable
fun SecaoDaFichaLinha(
    secao: SecaoDaFicha,
    aoTocar: (Cartao) -> Unit,
) {
    Column(modifier = Modifier.surgirAoEntrar()) {
        Spacer(Modifier.height(22.dp))
        CabecalhoDeFaixa(
            secao.titulo,
            secao.tipo.estilo,
            modifier = Modifier.padding(horizontal = MARGEM_FICHA),
        )
        Spacer(Modifier.height(9.dp))
        // The same list state drives esmaecerPontas, so the edge fade follows the scroll position.
        val listState = rememberLazyListState()
        LazyRow(
            modifier = Modifier.esmaecerPontas(listState),
            state = listState,
            contentPadding = PaddingValues(horizontal = MARGEM_FICHA),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(secao.itens, key = Cartao::chave) { capa ->
                val origem = "rel:${secao.tipo.name}:${capa.chave}"
                Column(
                    modifier = Modifier
                        .width(88.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .focoTv()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                OrigemDaFicha.anotar(origem, capa.chave)
                                aoTocar(capa)
                            },
                        ),
                ) {
                    AsyncImage(
                        model = capa.capa,
                        contentDescription = capa.nome,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f / 3f)
                            .capaDeOrigem(origem)
                            .clip(RoundedCornerShape(7.dp))
                            .background(Cores.elevada),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.height(5.dp))
                    // The fixed 26dp height fits two 13sp lines, so one-line and two-line names
                    // take the same space.
                    Text(
                        text = capa.nome,
                        style = Tipo.miudo.copy(
                            fontSize = 10.sp.tamanhoTv(14.sp),
                            lineHeight = 13.sp.tamanhoTv(20.sp),
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.height(26.dp),
                    )
                }
            }
        }
    }
}
