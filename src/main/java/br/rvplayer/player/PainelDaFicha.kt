package br.rvplayer.player

/** Os painéis da ficha: Sinopse, Relacionados, Avaliar e Episódios. */
private enum class PainelDaFicha { SINOPSE, RELACIONADOS, AVALIAR, EPISODIOS }
