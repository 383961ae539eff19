package br.rvplayer.player

/** Ordena do programa que começou mais tarde para o que começou mais cedo. */
internal class PorInicioDecrescente : Comparator<NoAr> {
    /**
     * Comparing b to a gives descending order; compareValues avoids long-subtraction overflow.
     */
    override fun compare(a: NoAr, b: NoAr): Int = compareValues(b.inicio, a.inicio)
}
