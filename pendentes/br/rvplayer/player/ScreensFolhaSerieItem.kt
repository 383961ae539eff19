/*
 * Draws one lazy-list row holding the series header by calling CabecalhoDaFicha. The detail,
 * loading, banner and top-of-list states are read on each invocation rather than captured as
 * values, so the header reflects their current contents.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ScreensFolhaSerieItem(
  private val serie: Serie,
  private val cartaoDaSerie: Cartao?,
  private val temporadas: List<Int>,
  private val favorito: Boolean,
  private val naLista: Boolean,
  private val aoFavoritar: () -> Unit,
  private val aoSalvarEmLista: () -> Unit,
  private val conta: Conta,
  private val detalheState: MutableState<Detalhe?>,
  private val carregandoState: MutableState<Boolean>,
  private val bannerAVistaState: State<Boolean>,
  private val noTopoState: State<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    it: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    // Pula a recomposição quando nada mudou.
    if ((changed and 0b10001) == 0b10000 && composer.skipping) {
      // Skipped only when bit 4 of changed is set, bit 0 clear and the composer is skipping:
      // changed 16 can skip, 17 always draws.
      composer.skipToGroupEnd()
    } else {
      // Paired with the end call below so every started trace event is closed.
      if (isTraceInProgress()) traceEventStart(614526426, changed, -1, "br.rvplayer.player.FolhaSerie.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Screens.kt:665)")
      CabecalhoDaFicha(
        serie.nome,
        serie.capa,
        "series:" + serie.serieId,
        fundosDe(detalheState.value, serie.capa),
        listOfNotNull(
          detalheState.value?.ano,
          if (temporadas.size > 1) "${temporadas.size} temporadas" else null,
          detalheState.value?.genero,
        ).joinToString(" · ").ifEmpty { "—" },
        favorito,
        naLista,
        noTopoState.value,
        aoFavoritar,
        aoSalvarEmLista,
        cartaoDaSerie.takeUnless { carregandoState.value },
        conta,
        bannerAVistaState.value,
        composer,
        0,
        0,
        0,
      )
      if (isTraceInProgress()) traceEventEnd()
    }
  }
}
