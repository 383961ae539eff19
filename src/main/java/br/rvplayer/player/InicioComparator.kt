/*
 * Orders programs by start time; a null argument throws.
 */
package br.rvplayer.player

internal class InicioComparator : Comparator<NoAr?> {
    override fun compare(a: NoAr?, b: NoAr?): Int {
        return compareValues(a!!.inicio, b!!.inicio)
    }
}
