/*
 * Declares seven field-less EstiloDaFaixa constants, whose ordinals follow declaration order.
 */
package br.rvplayer.player

enum class EstiloDaFaixa { CONTINUAR, QUARENTA, FAVORITOS, LISTA, RECOMENDACAO, RECENTES, COLECAO }
