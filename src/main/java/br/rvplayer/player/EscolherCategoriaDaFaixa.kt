/*
 * Callback tied to a single category: when invoked it sends that category's id to aoEscolher and
 * returns Unit, and the category pill caches one instance for each category.
 */
package br.rvplayer.player

internal class EscolherCategoriaDaFaixa(function: Function1<String, Unit>, categoria: Categoria) : Function0<Any?> {
    @JvmField val `$aoEscolher`: Function1<String, Unit> = function
    @JvmField val `$c`: Categoria = categoria

    override fun invoke(): Any? {
        escolher()
        return Unit
    }

    fun escolher() {
        `$aoEscolher`.invoke(`$c`.id)
    }
}
