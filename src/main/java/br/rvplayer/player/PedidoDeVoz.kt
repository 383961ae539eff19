package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Um jeito de pedir que o microfone seja aberto. Cada pedido incrementa [pedidos].
 */
object PedidoDeVoz {
    /**
     * Only this object changes the count, so identical repeated requests still show as new.
     */
    var pedidos by mutableIntStateOf(0)
        private set

    /** Para onde a palavra vai. Zera quando o microfone é pedido por [pedir]. */
    var paraABusca: ((String) -> Unit)? = null
        private set

    /** Pede o microfone sem destino para a palavra. */
    fun pedir() {
        // Clears any earlier search target so the word reaches no stale callback.
        paraABusca = null
        pedidos++
    }

    /** Pede o microfone entregando a palavra ouvida a [aoOuvir]. */
    fun pedirParaBusca(aoOuvir: (String) -> Unit) {
        paraABusca = aoOuvir
        pedidos++
    }

    /** Fim do pedido: para a escuta. */
    fun soltar() {
        // Leaves paraABusca and pedidos unchanged.
        OuvinteDeVoz.parar()
    }
}
