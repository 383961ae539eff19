package br.rvplayer.player

import androidx.compose.runtime.MutableState

// Marca o programa escolhido para ser aberto do arquivo
internal class AbrirProgramaDoArquivo(private val noAr: NoAr, private val doArquivoDelegate: MutableState<NoAr>) : () -> Unit {
    override fun invoke() {
        // Writing the state recomposes whatever reads the chosen program.
        doArquivoDelegate.value = noAr
    }
}
