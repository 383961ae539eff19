/*
 * Defines the app's shared text styles, all in the sans-serif family. Each style is a getter, so
 * every read builds a fresh TextStyle from the current Cores colors rather than one fixed when the
 * object is first loaded.
 */
package br.rvplayer.player

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object Tipo {
    private val familia = FontFamily.SansSerif

    val marca: TextStyle
        get() = TextStyle(
            color = Cores.texto, fontSize = 27.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = familia, letterSpacing = (-1.2).sp
        )
    val titulo: TextStyle
        get() = TextStyle(
            color = Cores.texto, fontSize = 21.sp, fontWeight = FontWeight.Normal,
            fontFamily = familia, letterSpacing = (-0.4).sp
        )
    /**
     * corpo, apoio and miudo pass their size through tamanhoTv with a second, larger size, while
     * marca, titulo and codigo use fixed sizes.
     */
    val corpo: TextStyle
        get() = TextStyle(
            color = Cores.texto, fontSize = 15.sp.tamanhoTv(18.sp),
            fontFamily = familia
        )
    /**
     * apoio is the only style here that sets a line height, at 20sp.
     */
    val apoio: TextStyle
        get() = TextStyle(
            color = Cores.fraco, fontSize = 13.5.sp.tamanhoTv(14.sp),
            fontFamily = familia, lineHeight = 20.sp
        )
    val miudo: TextStyle
        get() = TextStyle(
            color = Cores.fraco, fontSize = 11.5.sp.tamanhoTv(14.sp),
            fontFamily = familia
        )
    val codigo: TextStyle
        get() = TextStyle(
            color = Cores.texto, fontSize = 26.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = familia, letterSpacing = 0.5.sp
        )
}
