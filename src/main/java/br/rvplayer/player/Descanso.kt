package br.rvplayer.player

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * O descanso de tela da TV: depois de um tempo sem teclas a tela repousa, e a tecla seguinte só
 * acorda a tela, sem agir.
 */
object Descanso {
    var repousando by mutableStateOf(false)
        private set

    /** Quando chegou a última tecla (relógio desde o boot). */
    var ultimaTeclaMs = SystemClock.uptimeMillis()
        private set

    fun repousar() {
        repousando = true
    }

    /** Uma tecla chegou: se a tela repousava, acorda e a tecla fica consumida (true). */
    fun tecla(): Boolean {
        ultimaTeclaMs = SystemClock.uptimeMillis()
        if (!repousando) return false
        repousando = false
        return true
    }
}
