package br.rvplayer.player

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import io.ktor.client.engine.okhttp.OkHttp
import java.time.Instant
import java.time.OffsetDateTime

/**
 * Conexão única com o Supabase, com Auth, Postgrest e Storage instalados.
 */
const val SUPABASE_URL = BuildConfig.SUPABASE_URL
const val SUPABASE_CHAVE = BuildConfig.SUPABASE_CHAVE

/** Converte data/hora em texto ISO para milissegundos; 0 se vazia ou inválida. */
fun emMilissegundos(iso: String?): Long =
    if (iso.isNullOrBlank()) 0L else runCatching {
        OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    }.getOrElse { runCatching { Instant.parse(iso).toEpochMilli() }.getOrDefault(0L) }

val supabase: SupabaseClient =
    createSupabaseClient(SUPABASE_URL, SUPABASE_CHAVE) {
        httpEngine = OkHttp.create()
        install(Auth) {
            // No sabor -jvm, a sessão iria para as Preferences do Java (um arquivo do usuário da
            // máquina, dividido por todo processo e mais velho que o backend); fica na memória.
            sessionManager = MemorySessionManager()
            codeVerifierCache = MemoryCodeVerifierCache()
        }
        install(Postgrest)
        install(Storage)
    }
