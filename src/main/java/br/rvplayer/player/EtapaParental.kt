/*
 * Declares six EtapaParental constants, which are visible only within this module because the enum
 * is internal.
 */
package br.rvplayer.player

internal enum class EtapaParental { CRIAR, CONFIRMAR, CONFERIR, PAINEL, TROCAR_NOVO, TROCAR_CONFIRMAR }
