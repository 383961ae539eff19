package br.rvplayer.player

import android.view.KeyEvent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Diagnóstico de teclas: anota, só em memória, as últimas teclas recebidas
 * (código, nome, ação, repetição, scan code e aparelho de origem), mais recentes primeiro.
 */
object DiagnosticoDeTeclas {

    data class Registro(
        val codigo: Int,
        val nome: String,
        val acao: String,
        val repeticao: Int,
        val scan: Int,
        val aparelho: String,
        val horaMs: Long,
    )

    private const val LIMITE = 40

    val ultimas = mutableStateListOf<Registro>()

    fun anotar(evento: KeyEvent) {
        // De uma tecla segurada, só a primeira repetição é anotada.
        if (evento.repeatCount > 1) return
        ultimas.add(0, Registro(
            codigo = evento.keyCode,
            nome = KeyEvent.keyCodeToString(evento.keyCode).removePrefix("KEYCODE_"),
            acao = when (evento.action) {
                // Only repeatCount 1 gets past the early return, so "segurando" marks the first
                // auto-repeat of a held key.
                KeyEvent.ACTION_DOWN -> if (evento.repeatCount > 0) "segurando" else "apertou"
                KeyEvent.ACTION_UP -> "soltou"
                else -> "outra"
            },
            repeticao = evento.repeatCount,
            scan = evento.scanCode,
            aparelho = evento.device?.name ?: "?",
            horaMs = System.currentTimeMillis(),
        ))
        // Newest entries go in at index 0, so trimming from the end drops the oldest and caps the
        // list at 40.
        while (ultimas.size > LIMITE) ultimas.removeAt(ultimas.lastIndex)
    }
}
