/*
 * A content-type function that ignores its argument and always returns null.
 */
package br.rvplayer.player

private object SemTipoDeItemLista : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
