/*
 * Lists three starting cases as bare names, with no attached data.
 */
package br.rvplayer.player

enum class Partida { SEM_CONEXAO, LOGIN, TENTAR }
