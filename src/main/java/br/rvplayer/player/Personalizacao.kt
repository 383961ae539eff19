package br.rvplayer.player

/** Palavras que indicam conteúdo adulto no nome de uma categoria. */
private val PALAVRAS_ADULTAS =
    Regex(
        "(?<![\\p{L}\\d])(adult[oa]s?|adult|xxx|\\+ ?18|18 ?\\+|er[oó]tic[oa]s?|hot|sexy|porn[oô]?)(?![\\p{L}\\d])",
        RegexOption.IGNORE_CASE,
    )

/** Chave de uma categoria: "tipo:id". */
fun chaveDaCategoria(tipo: String, id: String?): String = "$tipo:${id.orEmpty()}"

/** A categoria é adulta? Verifica se o NOME contém alguma das palavras-padrão. */
fun pareceAdulta(nome: String): Boolean = PALAVRAS_ADULTAS.containsMatchIn(nome)

/** Aplica a ordem salva: o que ainda não tem posição salva vem primeiro, na ordem
 *  original, e depois os itens na ordem que o usuário ajustou. */
fun <T> aplicarOrdem(itens: List<T>, ordem: List<String>, chave: (T) -> String): List<T> {
    if (ordem.isEmpty()) return itens
    // If a key repeats in ordem, its last index wins.
    val posicao = ordem.withIndex().associate { (i, k) -> k to i }
    // sortedBy is stable, so items sharing a key keep their original relative order.
    val ajustados = itens.filter { chave(it) in posicao }.sortedBy { posicao.getValue(chave(it)) }
    val desajustados = itens.filter { chave(it) !in posicao }
    return desajustados + ajustados
}

/** Reencaixa a ordem de TODAS as categorias quando uma lista filtrada foi reordenada:
 *  as posições das visíveis recebem a nova ordem, as escondidas ficam paradas, e o
 *  que sobrar da lista filtrada vai no final. */
fun mesclarOrdem(completa: List<String>, filtradaNova: List<String>): List<String> {
    val novas = filtradaNova.toSet()
    val fila = ArrayDeque(filtradaNova)
    // Example: completa [a,b,c] and filtradaNova [c,a] give [c,b,a]. Keys of filtradaNova that are
    // absent from completa are appended at the end.
    return completa.map { k -> if (k in novas) fila.removeFirst() else k } + fila
}
