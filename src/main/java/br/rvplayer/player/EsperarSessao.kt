package br.rvplayer.player

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.first

/**
 * Espera o auth.sessionStatus sair de Initializing.
 */
private suspend fun esperarSessao(): Boolean {
    // Suspends until any non-Initializing status arrives; never returns false.
    supabase.auth.sessionStatus.first { it !is SessionStatus.Initializing }
    return true
}
