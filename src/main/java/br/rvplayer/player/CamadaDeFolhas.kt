package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Empilha folhas que se abrem sobrepostas por cima do conteúdo.
 * Cada folha leva o contexto de composição de onde foi aberta.
 */
class CamadaDeFolhas {
    /** Uma folha aberta: o contexto do ponto de nascimento e como ela se desenha. */
    class Entrada(
        val contexto: State<CompositionLocalContext>,
        val desenho: State<@Composable () -> Unit>,
    )

    /**
     * Because this is a snapshot list, pushing or removing an entry recomposes Desenhar.
     */
    internal val pilha: SnapshotStateList<Entrada> = mutableStateListOf()

    /**
     * Desenha as folhas abertas por cima do conteúdo, cada uma com o seu contexto.
     * A `key(folha)` mantém a identidade de cada folha quando a pilha muda.
     */
    @Composable
    fun Desenhar() {
        // .toList(): percorre uma cópia da pilha.
        for (folha in pilha.toList()) {
            // Entrada is not a data class, so two sheets holding equal states are still distinct
            // keys.
            key(folha) {
                // The sheet sees the composition locals of where it was opened, not those of this
                // layer.
                CompositionLocalProvider(folha.contexto.value) {
                    folha.desenho.value()
                }
            }
        }
    }
}
