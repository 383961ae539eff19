package br.rvplayer.player

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * Avisos da tela: UM aviso por vez (o mais novo substitui o anterior), e o
 * Desfazer é um aviso igual aos outros. É observável (mutableStateOf), então o
 * Compose redesenha sozinho ao publicar.
 */
class Avisos {
    /**
     * Each notice gets a fresh id, so two notices with the same text still differ.
     */
    private var contador = 0
    var atual: Aviso? by mutableStateOf(null)
        private set

    private fun publicar(aviso: Aviso) {
        // Replaces any notice still shown; the earlier one and its action are lost.
        atual = aviso
    }

    /** Aviso comum (informação). */
    fun mostrar(texto: String) {
        publicar(Aviso(++contador, texto))
    }

    /** Erro. */
    fun erro(texto: String) {
        publicar(Aviso(++contador, texto, erro = true))
    }

    /** Sucesso. */
    fun sucesso(texto: String) {
        publicar(Aviso(++contador, texto, sucesso = true))
    }

    /** Aviso com um botão extra (ex.: Desfazer). */
    fun comDesfazer(texto: String, rotulo: String = "Desfazer", aoDesfazer: () -> Unit) {
        publicar(Aviso(++contador, texto, rotuloDaAcao = rotulo, acao = aoDesfazer))
    }

    fun dispensar() {
        atual = null
    }
}
