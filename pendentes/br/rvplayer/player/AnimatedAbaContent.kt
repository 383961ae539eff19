/*
 * Renders one animated destination of the TV app. For each destination key it opens a saveable
 * state scope, builds a per-destination focus area, registers that area in a shared map and then
 * shows either the search screen or a tab. AnimatedAbaContent hands off to AreaContent, and
 * AreaContent hands off to DestinoContent, each through a remembered composable lambda. The shared
 * map is written only from a side effect, after composition is applied.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Acts as the content function of an animated container keyed by a destination string; the scope
 * argument is not read here.
 */
internal class AnimatedAbaContent(
    private val estados: SaveableStateHolder,
    private val areas: MutableMap<String, FocoDeAreaTv>,
    private val busca: (Composer, Int) -> Unit,
    private val conteudoDaAba: (Aba, Composer, Int) -> Unit,
) : Function4<AnimatedContentScope, String, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, destino: String, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                74684859,
                changed,
                -1,
                "br.rvplayer.player.AppTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppTv.kt:264)",
            )
        }
        // Keying saved state by destino gives each destination its own rememberSaveable values
        // while another destination is shown, so returning to a tab restores them instead of
        // starting fresh.
        estados.SaveableStateProvider(
            destino,
            rememberComposableLambda(-1817537734, true, AreaContent(areas, destino, busca, conteudoDaAba), composer, 54),
            composer,
            changed shr 3 and 0xe or 0x30,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

// Registers the focus area of a destination and provides it to the destination's content
private class AreaContent(
    private val areas: MutableMap<String, FocoDeAreaTv>,
    private val destino: String,
    private val busca: (Composer, Int) -> Unit,
    private val conteudoDaAba: (Aba, Composer, Int) -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the change flags report nothing relevant and the composer allows skipping, the
        // previous output is kept and none of the body runs.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1817537734,
                    changed,
                    -1,
                    "br.rvplayer.player.AppTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppTv.kt:265)",
                )
            }
            // On first composition the slot holds Composer.Empty, so a factory for a
            // null-initialised state is stored; later passes reuse it, and the replace group keeps
            // this slot apart from the ones that follow.
            composer.startReplaceGroup(2030136123)
            var criarEstado = composer.rememberedValue()
            if (criarEstado === Composer.Empty) {
                criarEstado = { mutableStateOf<String?>(null) }
                composer.updateRememberedValue(criarEstado)
            }
            composer.endReplaceGroup()
            // With no inputs, the String? state is created once per destination scope and restored
            // from that scope afterwards, starting as null on the first visit.
            @Suppress("UNCHECKED_CAST")
            val estado = rememberSaveable(
                arrayOf<Any>(),
                null,
                null,
                criarEstado as () -> MutableState<String?>,
                composer,
                3072,
                6,
            )
            // The FocoDeAreaTv around that state is built once and kept across recompositions, so
            // the same instance is registered and provided each time.
            composer.startReplaceGroup(2030138458)
            var foco = composer.rememberedValue()
            if (foco === Composer.Empty) {
                foco = FocoDeAreaTv(estado)
                composer.updateRememberedValue(foco)
            }
            val focoDaArea = foco as FocoDeAreaTv
            composer.endReplaceGroup()
            composer.startReplaceGroup(2030140755)
            // The registration lambda is rebuilt only when the map instance, the destination or
            // the focus object differs from the last composition.
            val mudou = composer.changedInstance(areas) or composer.changed(destino) or composer.changedInstance(focoDaArea)
            val areas = this.areas
            val destino = this.destino
            var registrar = composer.rememberedValue()
            if (mudou || registrar === Composer.Empty) {
                registrar = {
                    areas[destino] = focoDaArea
                }
                composer.updateRememberedValue(registrar)
            }
            composer.endReplaceGroup()
            // SideEffect runs after each applied composition, so the map entry is written only
            // then, and a later write for the same destino replaces the earlier object.
            @Suppress("UNCHECKED_CAST")
            SideEffect(registrar as () -> Unit, composer, 0)
            CompositionLocalProvider(
                LocalFocoDeAreaTv provides focoDaArea,
                rememberComposableLambda(-1461967238, true, DestinoContent(destino, busca, conteudoDaAba), composer, 54),
                composer,
                ProvidedValue.`$stable` or 0x30,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

// Shows the search screen or the content of the tab named by the destination
private class DestinoContent(
    private val destino: String,
    private val busca: (Composer, Int) -> Unit,
    private val conteudoDaAba: (Aba, Composer, Int) -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1461967238,
                    changed,
                    -1,
                    "br.rvplayer.player.AppTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppTv.kt:269)",
                )
            }
            // Any other destination goes through Aba.valueOf, which throws
            // IllegalArgumentException unless the string is an exact constant name: "FILMES"
            // works, "filmes" does not.
            if (destino == "busca") {
                // Separate replace groups keep the two branches from reusing each other's
                // remembered slots when the destination switches.
                composer.startReplaceGroup(-1125786240)
                busca(composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1125784772)
                conteudoDaAba(Aba.valueOf(destino), composer, 0)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
