package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * O fundo da tela: imagens e prévia publicadas por quem ocupa o fundo. Só quem
 * publicou pode soltar.
 */
class FundoDaTv {
    /** Quem publicou por último; em `soltar` só o dono libera. */
    private var dono: Any? = null

    var imagens: List<String> by mutableStateOf(emptyList())
        private set

    var previa: Cartao? by mutableStateOf(null)
        private set

    /** A conta da prévia. */
    var conta: Conta? by mutableStateOf(null)
        private set

    /** O estado da prévia; volta a [EstadoDaPrevia.PARADA] ao soltar. */
    var estado: EstadoDaPrevia by mutableStateOf(EstadoDaPrevia.PARADA)

    fun publicar(quem: Any, imagens: List<String>, previa: Cartao?, conta: Conta?) {
        dono = quem
        this.imagens = imagens
        this.previa = previa
        this.conta = conta
    }

    fun soltar(quem: Any) {
        if (dono !== quem) return
        dono = null
        imagens = emptyList()
        previa = null
        estado = EstadoDaPrevia.PARADA
    }
}
