/*
 * Keeps one focus-origin id, paired with the key it was recorded under, as Compose-observable
 * state. anotar overwrites both values together. idPara hands back the recorded id only when asked
 * for that same key.
 */
package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Lembra a origem da ficha atual: o id anotado e a chave sob a qual ele foi anotado.
 */
object OrigemDaFicha {
    /** Id da origem da ficha atual, ou nulo se nada foi anotado. */
    var id by mutableStateOf<String?>(null)
        private set

    /** Chave sob a qual [id] foi anotado. */
    var chave by mutableStateOf<String?>(null)
        private set

    /**
     * Registra a origem de uma ficha sob a chave dada.
     */
    fun anotar(id: String, chave: String) {
        this.id = id
        this.chave = chave
    }

    /**
     * Id ao qual devolver o foco para [chave]: o anotado se a chave bate; senão
     * `capa:<chave>`.
     */
    fun idPara(chave: String): String {
        val atual = this.id
        // For example, after anotar("x", "a"), idPara("a") gives "x" and idPara("b") gives
        // "capa:b".
        return if (this.chave == chave && atual != null) atual else "capa:$chave"
    }
}
