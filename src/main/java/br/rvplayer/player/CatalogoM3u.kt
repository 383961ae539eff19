package br.rvplayer.player

/**
 * Catálogo M3U carregado na sessão.
 */
class CatalogoM3u(
    val filmes: List<Filme>,
    val series: List<Serie>,
    val episodios: Map<String, List<Episodio>>,
    val canais: List<Canal>,
    val categoriasFilmes: List<Categoria>,
    val categoriasSeries: List<Categoria>,
    val categoriasAoVivo: List<Categoria>,
    /** id do vídeo → URL direta do arquivo. */
    internal val enderecos: Map<String, String>,
    /** canal → id do programa (EPG). */
    internal val guiaDoCanal: Map<String, String>,
) {
    /**
     * Categories and episodes are not checked, so a catalog holding only those still counts as
     * empty.
     */
    val vazio get() = filmes.isEmpty() && series.isEmpty() && canais.isEmpty()
}
