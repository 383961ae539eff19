/*
 * Draws the fixed "@favoritos" row in a lazy list. A click passes "@favoritos" to aoVivoTvEscolher
 * with the chosen-category state and the request counter. The row counts as selected only while
 * that state holds "@favoritos".
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.sp

/**
 * Linha fixa no topo da lista que escolhe a categoria "@favoritos".
 */
internal class `AoVivoTvItemFavoritos`(
  private val `$escolhida`: MutableState<String>,
  private val `$pedidosDeCanais`: MutableIntState,
  private val `$categoriaEscolhida`: FocusRequester,
) {
  @Composable
  public operator fun invoke(item: LazyItemScope) {
    // The modifier chain stores focus under the tag "vivo:cat:@favoritos" and marks the row as
    // preferred while it is chosen. It then gives the category focus requester and the chosen
    // state to aoVivoTvSeEscolhida with "@favoritos" as its own key.
    LinhaTv(onClick = {
      aoVivoTvEscolher(`$escolhida`, `$pedidosDeCanais`, "@favoritos")
    }, modifier = aoVivoTvSeEscolhida(modifier = entradaDaAreaTv(modifier = memoriaDeFocoTv(modifier = Modifier, tag = "vivo:cat:@favoritos"), preferido = `$escolhida`.value == "@favoritos"), escolhida = `$categoriaEscolhida`, focoPreferido = `$escolhida`, eu = "@favoritos"), selecionada = `$escolhida`.value == "@favoritos", chip = { selecionada ->
      Text(text = "Favoritos", style = Tipo.corpo.copy(color = LocalContentColorTv(selecionada), fontSize = 15.sp))
    })
  }
}
