package br.rvplayer.player

internal class CatalogoKtFaixaDeCategorias121411(function: Function1<String, Unit>, categoria: Categoria) : Function0<Any?> {
    @JvmField val `$aoEscolher`: Function1<String, Unit> = function
    @JvmField val `$c`: Categoria = categoria

    override fun invoke(): Any? {
        invoke_2()
        return Unit
    }

    /**
     * Passes the captured category's id, not its name, to aoEscolher.
     */
    fun invoke_2() {
        `$aoEscolher`.invoke(`$c`.id)
    }
}
