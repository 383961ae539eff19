/*
 * Lists the four PIN steps; ordinals follow this declared order.
 */
package br.rvplayer.player

enum class PassoDoPin { ATUAL, NOVO, CONFIRMAR, SENHA }
