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
 * Linha fixa no topo da lista que escolhe a categoria "@todos".
 */
internal class `AoVivoTvItemTodos`(
  private val `$escolhida`: MutableState<String>,
  private val `$pedidosDeCanais`: MutableIntState,
  private val `$categoriaEscolhida`: FocusRequester,
) {
  @Composable
  public operator fun invoke(item: LazyItemScope) {
    LinhaTv(onClick = {
      aoVivoTvEscolher(`$escolhida`, `$pedidosDeCanais`, "@todos")
    }, modifier = aoVivoTvSeEscolhida(modifier = entradaDaAreaTv(modifier = memoriaDeFocoTv(modifier = Modifier, tag = "vivo:cat:@todos"), preferido = `$escolhida`.value == "@todos"), escolhida = `$categoriaEscolhida`, focoPreferido = `$escolhida`, eu = "@todos"), selecionada = `$escolhida`.value == "@todos", chip = { selecionada ->
      Text(text = "Todos", style = Tipo.corpo.copy(color = LocalContentColorTv(selecionada), fontSize = 15.sp))
    })
  }
}
