package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Fileira de resultados da busca; o título leva a quantidade de cartões. */
internal class BuscaTvFileiraLambda(
    private val titulo: String,
    private val itens: List<Cartao>,
    private val acoes: AcoesTv,
    private val conta: Conta
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // The body is skipped only when changed masked by 0x11 leaves exactly 0x10 and the
        // composer is skipping; any other combination composes the row again.
        if (changed and 0x11 xor 0x10 != 0 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1131075871,
                    changed,
                    -1,
                    "br.rvplayer.player.BuscaTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BuscaTv.kt:165)"
                )
            }
            // For example, titulo "Filmes" with 3 cards gives "Filmes (3)".
            val rotulo = "$titulo (${itens.size})"
            composer.startReplaceGroup(-424102251)
            // O conteúdo da fileira só é recriado quando os cartões, as ações ou a conta mudam.
            val mudou = composer.changedInstance(itens) or composer.changed(acoes) or composer.changed(conta)
            var conteudo = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on first composition, so the
            // lambda is built even when no input changed.
            if (mudou || conteudo == Composer.Empty) {
                conteudo = { fileira: LazyListScope ->
                    fileira.items(
                        itens.size,
                        ItensKey({ cartao: Cartao -> cartao.chave }, itens),
                        ItensContentType(ItensDefaultKey, itens),
                        composableLambdaInstance(
                            -632812321,
                            true,
                            ListaItemContent(itens, acoes, conta)
                        )
                    )
                }
                composer.updateRememberedValue(conteudo)
            }
            // This must pair with startReplaceGroup above, or the composer's group structure no
            // longer matches.
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            FileiraTv(
                rotulo, null, null,
                conteudo as (LazyListScope) -> Unit,
                composer,
                0,
                0x6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the row composed last time.
            composer.skipToGroupEnd()
        }
    }
}
