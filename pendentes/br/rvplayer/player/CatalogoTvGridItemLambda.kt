/*
 * Renders one cell of the TV catalogue grid by taking the Cartao at the given index from items and
 * drawing it with CapaTv. Four () -> Unit callbacks are built from acoes, naVitrine and focado,
 * and each is remembered in its own replace group, so a recomposition with the same inputs hands
 * CapaTv the same instances. The groups must open and close in the same order on every pass,
 * because the composer matches remembered slots by position. The cover's content comes from
 * CapaCartaoConteudo with sessao and the card.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class CatalogoTvGridItemLambda(
    private val items: List<Cartao>,
    private val visiveis: List<Cartao>,
    private val acoes: AcoesTv,
    private val naVitrine: MutableState<Cartao?>,
    private val focado: MutableState<Cartao?>,
    private val sessao: SessaoViewModel,
) : Lambda<Unit>(4),
    Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    /**
     * index is the grid position and must lie within items. changed carries what the caller
     * already knows about scope and index, and dirty adds the composer's own comparisons before
     * the run-or-skip decision.
     */
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C542@23993L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When bits 0b0110 are clear, the caller gave no verdict on scope, so the composer
        // compares it itself: 0b0100 marks it changed and 0b0010 marks it unchanged.
        if (changed and 0b0110 == 0) {
            dirty = changed or (if (composer.changed(scope)) 0b0100 else 0b0010)
        }
        // Same check for index in bits 0b00110000: 0b00100000 marks it changed and 0b00010000
        // marks it unchanged.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
        }
        // The body runs unless the masked dirty bits are exactly 0b10010010. Otherwise
        // skipToGroupEnd keeps what the cell emitted last time.
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress())
                traceEventStart(699646206, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:542)")

            val cartao = items[index]
            composer.startReplaceGroup(2030808117)
            ScopeInvalidated@ run {
                val altura = 116.dp
                val s = "grade:" + cartao.chave
                // Only the card identical (===) to the first visible one gets true. visiveis must
                // not be empty, because first() throws on an empty list.
                val modifier = entradaDaAreaTv(Modifier, cartao === visiveis.first(), composer, 6, 0)
                var acaoPrimeira: () -> Unit
                var acaoSegunda: () -> Unit
                var acaoTerceira: () -> Unit
                // Each callback is rebuilt when acoes or this cartao changes, or on first
                // composition while the slot still holds Composer.Empty. Otherwise the stored
                // object is returned, so recomposing with the same acoes and cartao reuses the
                // instance from the earlier pass.
                composer.startReplaceGroup(-1181410290)
                ReplaceGroup@ run {
                    val mudou = composer.changed(acoes) or composer.changedInstance(cartao)
                    val lembrado = composer.rememberedValue()
                    val resultado = if (mudou || lembrado === Composer.Companion.Empty) {
                        val novo = CatalogoTvAcaoPrimeira(acoes, cartao)
                        composer.updateRememberedValue(novo)
                        novo
                    } else {
                        lembrado
                    }
                    acaoPrimeira = resultado as Function0<Unit>
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1181408435)
                ReplaceGroup@ run {
                    val mudou = composer.changed(acoes) or composer.changedInstance(cartao)
                    val lembrado = composer.rememberedValue()
                    val resultado = if (mudou || lembrado === Composer.Companion.Empty) {
                        val novo = CatalogoTvAcaoSegunda(acoes, cartao)
                        composer.updateRememberedValue(novo)
                        novo
                    } else {
                        lembrado
                    }
                    acaoSegunda = resultado as Function0<Unit>
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1181406709)
                ReplaceGroup@ run {
                    val mudou = composer.changed(acoes) or composer.changedInstance(cartao)
                    val lembrado = composer.rememberedValue()
                    val resultado = if (mudou || lembrado === Composer.Companion.Empty) {
                        val novo = CatalogoTvAcaoTerceira(acoes, cartao)
                        composer.updateRememberedValue(novo)
                        novo
                    } else {
                        lembrado
                    }
                    acaoTerceira = resultado as Function0<Unit>
                }
                composer.endReplaceGroup()
                var acaoVitrine: () -> Unit
                composer.startReplaceGroup(-1181405022)
                ReplaceGroup@ run {
                    // This callback is keyed on naVitrine and cartao. focado is passed in when the
                    // object is built.
                    val mudou = composer.changed(naVitrine) or composer.changedInstance(cartao)
                    val lembrado = composer.rememberedValue()
                    val resultado = if (mudou || lembrado === Composer.Companion.Empty) {
                        val novo = CatalogoTvNaVitrine(cartao, naVitrine, focado)
                        composer.updateRememberedValue(novo)
                        novo
                    } else {
                        lembrado
                    }
                    acaoVitrine = resultado as Function0<Unit>
                }
                composer.endReplaceGroup()
                // CapaTv gets the card, the fixed 116.dp height, the four remembered callbacks and
                // the "grade:"-prefixed chave. Its content is CapaCartaoConteudo(sessao, cartao),
                // wrapped by rememberComposableLambda so the composer keeps the lambda across
                // passes.
                CapaTv(cartao, altura, acaoPrimeira, acaoSegunda, acaoTerceira, acaoVitrine, s,
                    rememberComposableLambda(1572147424, true, CapaCartaoConteudo(sessao, cartao), composer, 54),
                    modifier, false, null, composer, Cartao.`$stable` or 0xc00030, 0, 1536)
            }
            // Pairs with the startReplaceGroup opened before the body. An unbalanced pair would
            // shift every slot read after it.
            composer.endReplaceGroup()
            if (isTraceInProgress())
                traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
