package br.rvplayer.player

/**
 * Being private and top-level, this enum is usable only inside this file.
 */
private enum class EtapaParental { CRIAR, CONFIRMAR, CONFERIR, PAINEL, TROCAR_NOVO, TROCAR_CONFIRMAR }
