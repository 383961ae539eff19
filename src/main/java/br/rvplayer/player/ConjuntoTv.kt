/*
 * An enum of three sets, LETRAS, SIMBOLOS and ACENTOS, with no behavior.
 */
package br.rvplayer.player

enum class ConjuntoTv { LETRAS, SIMBOLOS, ACENTOS }
