package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Marca, como estado observável, que uma ficha de TV está aberta. */
object FichaTvAberta { var aberta by mutableStateOf(false) }
