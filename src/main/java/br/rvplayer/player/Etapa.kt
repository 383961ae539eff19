/*
 * Declares seven field-less Etapa constants, with ordinal zero for CARREGANDO.
 */
package br.rvplayer.player

enum class Etapa { CARREGANDO, LOGIN, PERFIS, PLAYLIST, PRONTO, SEM_CONEXAO, LIMITE }
