/*
 * Names six fixed sections, and declaration order sets each ordinal.
 */
package br.rvplayer.player

enum class Aba { INICIO, AO_VIVO, FILMES, SERIES, SUA_LISTA, PERFIL }
