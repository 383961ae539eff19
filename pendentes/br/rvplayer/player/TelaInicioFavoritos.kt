/*
 * Renders the Favoritos rail as one lazy-list item. It hands minhaLista, the session and the card
 * callback to Trilho in FAVORITOS style, and skips its body when the caller's change bits allow it
 * and the composer is skipping.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaInicioFavoritos(
    private val minhaLista: List<Cartao>,
    private val sessao: SessaoViewModel,
    private val aoAbrirCartao: (Cartao) -> Unit,
    private val aoAbrirSuaLista: () -> Unit,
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
                    -1152501652,
                    changed,
                    -1,
                    "br.rvplayer.player.TelaInicio.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Inicio.kt:214)",
                )
            }

            // Unlike the Recentes rail, this call passes aoAbrirSuaLista as the extra action
            // instead of null, and 0 instead of 32 as the last argument.
            Trilho(
                "Favoritos",
                minhaLista,
                sessao,
                aoAbrirCartao,
                EstiloDaFaixa.FAVORITOS,
                aoAbrirSuaLista,
                composer,
                SessaoViewModel.`$stable` shl 6 or 0x6006,
                0,
            )
            // The trace is ended only on the path that did not skip, which pairs it with the start
            // above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
