package br.rvplayer.player

import androidx.compose.runtime.MutableState

/** Ao escolher uma sugestão, preenche a busca com o nome em minúsculas. */
private class SugestaoBusca(
    private val nome: String,
    private val busca: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Lowercased, so the field receives the same text that TextoSugestao shows.
        busca.value = nome.lowercase()
    }
}
