package br.rvplayer.player

/** Uma lista do usuario junto com os itens que ela ja contem. */
data class ListaComItens(
    val id: String,
    val nome: String,
    val itens: List<ItemDeLista>,
) {
    /** Chaves dos itens que ja estao na lista. */
    val chaves: Set<String> get() = itens.map { it.chave }.toSet()
}
