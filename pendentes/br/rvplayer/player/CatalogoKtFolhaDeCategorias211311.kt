/*
 * Click action for one category row of the sheet: invoking it passes the escolha state and the
 * captured category's id to CatalogoKt.FolhaDeCategorias$lambda$98, then returns Unit.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

internal class CatalogoKtFolhaDeCategorias211311(categoria: Categoria, state: MutableState<String>) : Function0<Any?> {
    @JvmField val `$c`: Categoria = categoria
    @JvmField val `$escolha$delegate`: MutableState<String> = state

    override fun invoke(): Any? {
        invoke_2()
        return Unit
    }

    fun invoke_2() {
        CatalogoKt.`FolhaDeCategorias$lambda$98`(`$escolha$delegate`, `$c`.id)
    }
}
