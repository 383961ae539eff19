/*
 * Draws the card badges inside a Box scope. The favourite badge depends on the card's chave being
 * in sessao.favoritos. The other badge depends on tipo and on concluidos. Each badge is drawn by
 * SeloRedondoTv, which gets a modifier aligned in the box.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Os dois selos do cartão: favorito no canto superior esquerdo e *visto*
 * (só filmes) no superior direito.
 */
internal class SeloCartao(private val sessao: SessaoViewModel, private val cartao: Cartao) : (
    BoxScope,
    Composer,
    Int,
) -> Unit {
    override fun invoke(
        escopo: BoxScope,
        composer: Composer,
        mudancas: Int,
    ) {
        var sinais = mudancas
        // When the caller sent no stability bits for escopo (mask 6 is zero), the composer is
        // asked directly. Bit 4 then marks escopo as changed and bit 2 marks it as the same.
        if (sinais and 6 == 0) {
            sinais = sinais or (if (composer.changed(escopo)) 4 else 2)
        }
        // Skipping needs the masked flags to equal 0x12. For example, mudancas 0x10 with the same
        // escopo gives 0x12 and may skip. A new escopo gives 0x14, which masks to 0x10 and
        // recomposes.
        if (sinais and 0x13 != 0x12 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1572147424,
                    sinais,
                    -1,
                    "br.rvplayer.player.CatalogoTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CatalogoTv.kt:194)",
                )
            }
            if (cartao.chave in sessao.favoritos) {
                // with(escopo) is needed because align is an extension that exists only inside
                // BoxScope.
                SeloRedondoTv(
                    modifier = with(escopo) { Modifier.align(Alignment.TopStart) },
                    conteudo = `ComposableSingletons$CatalogoTvKt`.`lambda-1`,
                )
            }
            // Both checks must hold, so a card whose tipo is not "movie" gets no second badge even
            // when its key is in concluidos.
            if (cartao.tipo == "movie" && cartao.chave in sessao.concluidos) {
                SeloRedondoTv(
                    modifier = with(escopo) { Modifier.align(Alignment.TopEnd) },
                    conteudo = `ComposableSingletons$CatalogoTvKt`.`lambda-2`,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
