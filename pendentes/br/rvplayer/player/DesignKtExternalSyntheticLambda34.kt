/*
 * Holds one text field's arguments and recomposition flags so the field can be drawn again later:
 * the Compose runtime calls this object with a Composer and a force value, and every stored value
 * is handed unchanged to designLambda34.
 */
package br.rvplayer.player

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Guarda os argumentos do campo para recompor com o [Composer] recebido.
 */
class DesignKtExternalSyntheticLambda34(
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
     * Forwards the stored fields in their declared order, then the received composer and force;
     * changed, changed1 and default go through exactly as captured and are not recomputed here.
     */
    override fun invoke(composer: Composer, force: Int): Unit =
        designLambda34(valor, aoMudar, rotulo, habilitado, opcoesTeclado, somenteLeitura, cor, modifier, aoMudarFoco, icone, acoesTeclado, dica, erro, multilinha, changed, changed1, default, composer, force)
}
