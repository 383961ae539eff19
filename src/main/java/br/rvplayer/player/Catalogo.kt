package br.rvplayer.player

import java.text.Normalizer

/**
 * 6 × 60 × 60,000 ms = 21,600,000 ms, which is six hours.
 */
private const val VALIDADE_DO_CATALOGO_MS = 6 * 60 * 60_000L
private const val CAT_INICIO = "@inicio"
private const val CAT_TODAS = "@todas"
private const val CAT_FAVORITOS = "@favoritos"
private const val CAT_CONTINUAR = "@continuar"
private const val PAGINA_DA_GRADE = 120

/** Minúsculas + sem acentos, para busca insensível (A == a, ã == a). */
fun semAcento(s: String): String =
    Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")

/** Monta a "categoria" Recentes: itens com adicionado>0, mais novos primeiro, com teto. */
internal fun montarRecentes(filmes: List<Cartao>, series: List<Cartao>): List<Cartao> =
    (filmes + series)
        .asSequence()
        .filter { it.adicionado > 0L }
        .sortedByDescending { it.adicionado }
        .take(24)
        .toList()

/** Coleções por categoria, ordenadas pelo tamanho da categoria (a mais populosa primeiro). */
internal fun montarColecoes(
    itens: List<Cartao>,
    categorias: List<Categoria>,
    prefixo: String,
    limite: Int = Int.MAX_VALUE,
): List<Selecao> {
    if (itens.isEmpty() || categorias.isEmpty()) return emptyList()
    // Items whose categoriaId matches no listed category never appear.
    val membrosPorCategoria = itens.groupBy { it.categoriaId }
    // Categories with no items or fewer than 8 are dropped. The sort is stable, so categories of
    // equal size keep their input order.
    return categorias
        .asSequence()
        .mapNotNull { categoria -> membrosPorCategoria[categoria.id]?.let { categoria to it } }
        .filter { (_, lista) -> lista.size >= 8 }
        .sortedByDescending { (_, lista) -> lista.size }
        .take(limite)
        .map { (categoria, lista) ->
            Selecao(
                titulo = "$prefixo · ${categoria.nome}",
                itens = lista.sortedByDescending { it.nota }.take(24),
                categoriaId = categoria.id,
                tipo = lista.firstOrNull()?.tipo,
            )
        }
        .toList()
}

/** Intercala duas listas (a1,b1,a2,b2…), pegando o que sobra de uma quando a outra acaba. */
internal fun intercalar(a: List<Selecao>, b: List<Selecao>): List<Selecao> =
    buildList {
        // With a of size 3 and b of size 1 the result is a1, b1, a2, a3, so leftovers from the
        // longer list keep their order.
        for (i in 0 until maxOf(a.size, b.size)) {
            a.getOrNull(i)?.let { add(it) }
            b.getOrNull(i)?.let { add(it) }
        }
    }
