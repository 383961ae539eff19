package br.rvplayer.player

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * O canto onde cada flutuante está, salvo nas preferências.
 */
class CantosDosFlutuantes(private val ctx: Context) {

    /**
     * This falls back to INF_DIR when nothing is saved. The private setter leaves moverMini as the
     * only writer, keeping state and preferences in step.
     */
    var mini by mutableStateOf(Prefs.cantoDoFlutuante(ctx, "mini") ?: Canto.INF_DIR)
        private set

    /** Move o mini para o canto [c] e salva. */
    fun moverMini(c: Canto) {
        mini = c
        Prefs.salvarCantoDoFlutuante(ctx, "mini", c)
    }
}
