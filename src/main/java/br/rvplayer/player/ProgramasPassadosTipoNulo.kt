/*
 * Content-type function that ignores its argument and always returns null.
 */
package br.rvplayer.player

object ProgramasPassadosTipoNulo : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
