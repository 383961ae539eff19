package br.rvplayer.player

/** Mais recentes primeiro, pela data de adição. */
private class ColecoesPorAdicaoDesc : Comparator<Cartao> {
    /**
     * Comparing o2 to o1 reverses natural order, putting largest adicionado first.
     */
    override fun compare(o1: Cartao, o2: Cartao): Int = o2.adicionado.compareTo(o1.adicionado)
}
