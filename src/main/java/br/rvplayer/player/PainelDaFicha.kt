package br.rvplayer.player

/** Os painéis da ficha: Sinopse, Relacionados, Avaliar e Episódios. */
internal enum class PainelDaFicha { SINOPSE, RELACIONADOS, AVALIAR, EPISODIOS }
