package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

internal class PilulaTodos(
    private val categoria: MutableState<String>,
    private val entrada: FocusRequester,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        escopo: LazyItemScope,
        composer: Composer,
        mudancas: Int,
    ) {
        // The flags are masked with 0x11. A result of 0x10, meaning nothing forces recomposition,
        // on a composer that may skip goes to skipToGroupEnd. Any other value, such as 0x11 or
        // 0x01, runs the body.
        if (mudancas and 0x11 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1299347014,
                    mudancas,
                    -1,
                    "br.rvplayer.player.CatalogoTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CatalogoTv.kt:248)",
                )
            }
            // The remembered click lambda is rebuilt only when a different categoria state object
            // is passed.
            PilulaTv(
                rotulo = "Todos",
                ativa = categoriaAtual(categoria) == "@todas",
                onClick = remember(categoria) { { definirCategoria(categoria, "@todas") } },
                modifier = seEscolhida(Modifier.memoriaDeFocoTv("cat:@todas"), entrada, categoria, "@todas"),
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
