/*
 * Keeps the same field arguments and flags as a recompose callback; when the runtime invokes it
 * with a Composer and a force value, everything is passed straight on to designLambda36.
 */
package br.rvplayer.player

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Guarda os argumentos do campo para recompor com o [Composer] recebido.
 */
class DesignKtExternalSyntheticLambda36(
    val valor: String,
    val aoMudar: (String) -> Unit,
    val rotulo: String,
    val habilitado: Boolean,
    val opcoesTeclado: KeyboardOptions,
    val somenteLeitura: Boolean,
    val cor: Long,
    val modifier: Modifier,
    val aoMudarFoco: (Boolean) -> Unit,
    val icone: Int?,
    val acoesTeclado: KeyboardActions,
    val dica: String,
    val erro: String,
    val multilinha: Boolean,
    val changed: Int,
    val changed1: Int,
    val default: Int,
) : (Composer, Int) -> Unit {

    /**
     * Argument order mirrors the constructor and then adds composer and force last; the three flag
     * integers are forwarded as captured, so any change to them must happen where this object is
     * built.
     */
    override fun invoke(composer: Composer, force: Int): Unit =
        designLambda36(valor, aoMudar, rotulo, habilitado, opcoesTeclado, somenteLeitura, cor, modifier, aoMudarFoco, icone, acoesTeclado, dica, erro, multilinha, changed, changed1, default, composer, force)
}
