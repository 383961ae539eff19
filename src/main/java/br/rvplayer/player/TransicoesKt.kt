@file:JvmName("TransicoesKt")

package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// As transições compartilhadas da capa entre a grade e a ficha.

/** O escopo da transição compartilhada; `null` quando não há. */
val LocalEscopoCompartilhado = staticCompositionLocalOf<SharedTransitionScope?> { null }

/** A visibilidade animada da ficha; `null` quando não há. */
val LocalVisibilidadeDaFicha = staticCompositionLocalOf<AnimatedVisibilityScope?> { null }

/** Indica se a ficha está aberta. */
val LocalFichaAberta = compositionLocalOf { false }

/**
 * Both ends use the same shape, so the overlay clip does not jump between them.
 */
private val FORMA_DA_CAPA = RoundedCornerShape(9.dp)

/**
 * A capa na grade, ponta de origem do par. Sem escopo ou com movimento reduzido, nada muda.
 * Enquanto a ficha desta capa está aberta, a capa da grade fica oculta.
 */
@Composable
fun Modifier.capaDeOrigem(id: String): Modifier {
    val escopo = LocalEscopoCompartilhado.current ?: return this
    if (Movimento.reduzido) return this
    // Only the cover whose id matches OrigemDaFicha.id hides, and the rest of the grid stays
    // visible.
    val aberta = LocalFichaAberta.current && OrigemDaFicha.id == id
    return with(escopo) {
        // Caller-managed visibility is used because the grid has no AnimatedVisibilityScope, so
        // `visible` alone drives the hand-off.
        sharedElementWithCallerManagedVisibility(
            sharedContentState = rememberSharedContentState(id),
            visible = !aberta,
            clipInOverlayDuringTransition = OverlayClip(FORMA_DA_CAPA)
        )
    }
}

/**
 * A capa no destino: a outra ponta do par, sobre a ficha.
 */
@Composable
fun Modifier.capaDaFicha(chave: String): Modifier {
    val escopo = LocalEscopoCompartilhado.current ?: return this
    // The destination needs both the scope and the visibility. If either is missing, the modifier
    // stays plain.
    val visibilidade = LocalVisibilidadeDaFicha.current ?: return this
    if (Movimento.reduzido) return this
    return with(escopo) {
        // The pair only forms when OrigemDaFicha.idPara(chave) equals the id that the grid cover
        // registered.
        sharedElement(
            rememberSharedContentState(OrigemDaFicha.idPara(chave)),
            visibilidade,
            clipInOverlayDuringTransition = OverlayClip(FORMA_DA_CAPA)
        )
    }
}
