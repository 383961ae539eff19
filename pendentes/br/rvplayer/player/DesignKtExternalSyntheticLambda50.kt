/*
 * Captures a shorter field setup than the other recompose callbacks, with corFundo and no keyboard
 * actions or multiline flag, and replays it through designLambda50 whenever the runtime invokes
 * it.
 */
package br.rvplayer.player

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Guarda os argumentos do campo para recompor com o [Composer] recebido.
 */
class DesignKtExternalSyntheticLambda50(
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
    val corFundo: Long,
    val dica: String,
    val erro: String,
    val changed: Int,
    val default: Int,
) : (Composer, Int) -> Unit {

    /**
     * Only two flag integers exist here, changed and default, and both go to designLambda50 as
     * captured, followed by composer and force.
     */
    override fun invoke(composer: Composer, force: Int): Unit =
        designLambda50(valor, aoMudar, rotulo, habilitado, opcoesTeclado, somenteLeitura, cor, modifier, aoMudarFoco, icone, corFundo, dica, erro, changed, default, composer, force)
}
