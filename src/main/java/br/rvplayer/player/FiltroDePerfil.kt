package br.rvplayer.player

data class FiltroDePerfil(
    val ocultas: Set<String> = emptySet(),
    val fixadas: List<String> = emptyList(),
    val bloqueadas: Set<String> = emptySet(),
    val infantil: Boolean = false
) {
    /** Categoria (por chave composta) invisível pra este perfil? */
    private fun some(chave: String): Boolean =
        chave in ocultas || (infantil && chave in bloqueadas)

    /** O item deve ficar de fora das fileiras? */
    fun esconde(c: Cartao): Boolean = some(chaveDaCategoria(c.tipo, c.categoriaId))

    /**
     * O perfil precisa do PIN pra usar este item?
     * No perfil INFANTIL nada é bloqueado: as bloqueadas estão ocultas, então já saem do
     * catálogo via [esconde]/[categorias].
     */
    fun pedePin(c: Cartao): Boolean =
        !infantil && chaveDaCategoria(c.tipo, c.categoriaId) in bloqueadas

    /**
     * Categorias do catálogo já filtradas pra este perfil: so as ocultadas/bloqueadas-do-infantil
     * somem, as fixadas sobem pro topo (na ordem em que o usuario as fixou) e o resto mantem a
     * ordem original do catalogo.
     */
    fun categorias(tipo: String, todas: List<Categoria>): List<Categoria> {
        val filtradas = todas
            .asSequence()
            .filterNot { some(chaveDaCategoria(tipo, it.id)) }
            .map {
                val chave = chaveDaCategoria(tipo, it.id)
                // In a kids profile blocked keys were already dropped above, so bloqueada is true
                // only for other profiles.
                it.copy(fixada = chave in fixadas, bloqueada = chave in bloqueadas)
            }.toList()
        // If a key appears twice in fixadas, its last index wins.
        val ordemDeFixacao = fixadas.withIndex().associate { it.value to it.index }
        val (topo, resto) = filtradas.partition { it.fixada }
        // Pinned categories follow their position in fixadas, e.g. fixadas = [b, a] puts b before
        // a. The rest keep catalog order. Every pinned key is in the map, so the 0 fallback is not
        // reached.
        return topo.sortedBy { ordemDeFixacao[chaveDaCategoria(tipo, it.id)] ?: 0 } + resto
    }

    val vazio: Boolean get() = ocultas.isEmpty() && fixadas.isEmpty() && bloqueadas.isEmpty() && !infantil
}
