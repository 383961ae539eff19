package br.rvplayer.player

import androidx.media3.common.Tracks

/**
 * Data-class equality and hashCode compare all four fields, group included.
 */
internal data class FaixaDisponivel(
    val grupo: Tracks.Group,
    val indice: Int,
    val nome: String,
    val idioma: String?,
)
