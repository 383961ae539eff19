/*
 * Renders the Adicionados recentemente rail as a single lazy-list item. It passes
 * catalogo.recentes to Trilho in RECENTES style with no extra action, and skips when the caller's
 * bits allow it and the composer is skipping.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaInicioRecentes(
    private val catalogo: EstadoCatalogo,
    private val sessao: SessaoViewModel,
    private val aoAbrirCartao: (Cartao) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skips when nothing changed and the composer allows skipping
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1278248813,
                    changed,
                    -1,
                    "br.rvplayer.player.TelaInicio.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Inicio.kt:228)",
                )
            }

            // catalogo.recentes is read on each run, so the rail shows whatever list the catalog
            // state holds at that recomposition. The trailing 32 matches the recommendation rail,
            // which also passes null as its extra action.
            Trilho(
                "Adicionados recentemente",
                catalogo.recentes,
                sessao,
                aoAbrirCartao,
                EstiloDaFaixa.RECENTES,
                null,
                composer,
                SessaoViewModel.`$stable` shl 6 or 0x6006,
                32,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
