package br.rvplayer.player

/** Resultado da leitura dos perfis de uma conta. */
enum class LeituraDePerfis {
    FALHOU,
    SEM_PERFIL,
    TEM_PERFIL,
}
