/*
 * Lazy-list item lambda that renders GrupoFaixa with the label Reprodução.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val GrupoFaixaReproducao: @Composable LazyItemScope.() -> Unit = {
    GrupoFaixa("Reprodução")
}
