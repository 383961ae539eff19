package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Um jeito de pedir que o app abra uma aba e pouse numa categoria. */
object PedidoDeCategoria {
    /**
     * Both are snapshot state starting null, so readers recompose on change.
     */
    var aba: Aba? by mutableStateOf(null)
    var categoria: String? by mutableStateOf(null)

    fun pedir(aba: Aba, categoria: String) {
        // aba is written before categoria.
        this.aba = aba
        this.categoria = categoria
    }
}
