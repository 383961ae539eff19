package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Uma opção dos menus da TV.
 *
 * @property fecha se verdadeiro, o menu fecha depois de escolher esta opção.
 * @property icone desenha o ícone da opção. Recebe a cor a pintar. Nulo esconde o ícone,
 * que é como se lê uma opção de texto puro.
 */
class OpcaoDoMenuTv(
    val rotulo: String,
    val fecha: Boolean = true,
    val icone: (@Composable (Color) -> Unit)? = null,
    val aoEscolher: () -> Unit,
)
