package br.rvplayer.player

/**
 * O que o app decide depois de ler uma sala. [PrecisaEpisodios] é o aviso de
 * que a lista de episódios da série ainda não veio junto.
 */
sealed interface VersaoDaSala {
    /**
     * Holds only the series id, since the episode list has not come yet.
     */
    data class Mesma(val conteudo: Conteudo) : VersaoDaSala
    data class Local(val conteudo: Conteudo) : VersaoDaSala
    data object NaoTem : VersaoDaSala
    data class PrecisaEpisodios(val serieId: String) : VersaoDaSala
}
