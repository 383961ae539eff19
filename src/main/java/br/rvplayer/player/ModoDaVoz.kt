/*
 * Enumerates two voice modes, FALAR and OUVIR, with no other members.
 */
package br.rvplayer.player

enum class ModoDaVoz { FALAR, OUVIR }
