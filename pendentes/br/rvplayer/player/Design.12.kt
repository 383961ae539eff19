/*
 * Shows a modal sheet in one of three ways: a TV window when LocalEhTv is true, an in-place
 * FolhaDesenhada when no CamadaDeFolhas is provided, or otherwise an entry pushed onto that
 * layer's pilha for the layer to draw. The entry holds state holders instead of plain values, so
 * the layer always sees the caller's latest locals and content.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Null by default, in which case Folha draws the sheet in place.
 */
val LocalCamadaDeFolhas: ProvidableCompositionLocal<CamadaDeFolhas?> = compositionLocalOf { null }

/**
 * Private and false by default; only a true value takes the TV branch.
 */
private val LocalEhTv = compositionLocalOf { false }

/** Folha modal que funciona como portal do Compose quando ha uma camada de folhas ativa. */
@Composable
fun Folha(
    aoFechar: () -> Unit,
    alturaMaxima: Float = 0.88f,
    margemHorizontal: Dp = 18.dp,
    fecharAgora: Boolean = false,
    bloqueada: Boolean = false,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // Held as state so the lambda below, created only once, still reads the newest bloqueada and
    // aoFechar when it runs.
    val bloqueadaAtual = rememberUpdatedState(bloqueada)
    val aoFecharAtual = rememberUpdatedState(aoFechar)
    // Ignora o pedido de fechar enquanto a folha estiver bloqueada
    val aoFecharSeguro = remember {
        {
            if (!bloqueadaAtual.value) {
                aoFecharAtual.value.invoke()
            }
        }
    }

    if (LocalEhTv.current) {
        JanelaTv(
            aoFechar = aoFecharSeguro,
            conteudo = { conteudo() },
        )

        // Keyed on fecharAgora, so it reruns when the flag changes and calls aoFechar only when
        // the flag is true.
        LaunchedEffect(fecharAgora) {
            if (fecharAgora) {
                aoFechar()
            }
        }
        return
    }

    val camada = LocalCamadaDeFolhas.current
    if (camada == null) {
        FolhaDesenhada(
            aoFechar = aoFechar,
            alturaMaxima = alturaMaxima,
            margemHorizontal = margemHorizontal,
            fecharAgora = fecharAgora,
            bloqueada = bloqueada,
            conteudo = conteudo,
        )
        return
    }

    // Captures the caller's composition locals so the layer can compose the sheet with them
    // outside this call site.
    val contextoAtual = rememberUpdatedState(currentCompositionLocalContext)
    val conteudoAtual = rememberUpdatedState<@Composable () -> Unit> {
        FolhaDesenhada(
            aoFechar = aoFechar,
            alturaMaxima = alturaMaxima,
            margemHorizontal = margemHorizontal,
            fecharAgora = fecharAgora,
            bloqueada = bloqueada,
            conteudo = conteudo,
        )
    }
    // Remembered so the same instance that is added is later removed.
    val entrada = remember { CamadaDeFolhas.Entrada(contextoAtual, conteudoAtual) }
    // Keyed on camada: if the layer changes, the entry is removed from the old pilha before being
    // added to the new one.
    DisposableEffect(camada) {
        camada.pilha.add(entrada)
        onDispose {
            camada.pilha.remove(entrada)
        }
    }
}
