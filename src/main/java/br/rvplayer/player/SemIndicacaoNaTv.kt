package br.rvplayer.player

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DelegatableNode

/**
 * Indicação que não desenha nada: o nó criado é um Modifier.Node vazio.
 */
object SemIndicacaoNaTv : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        // Nó vazio: nenhum efeito visual de indicação.
        return object : Modifier.Node() {}
    }
    /**
     * Compose compares indication factories with equals, and identity is enough because an object
     * declaration has only one instance.
     */
    override fun equals(other: Any?): Boolean = other === this // instância única
    /**
     * A constant hash stays consistent with identity equality.
     */
    override fun hashCode(): Int = 7
}
