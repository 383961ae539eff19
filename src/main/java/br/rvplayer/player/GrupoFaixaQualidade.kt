/*
 * Lazy-list item lambda that renders GrupoFaixa with the label Qualidade.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val GrupoFaixaQualidade: @Composable LazyItemScope.() -> Unit = {
    GrupoFaixa("Qualidade")
}
