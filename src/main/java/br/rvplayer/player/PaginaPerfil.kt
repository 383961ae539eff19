/*
 * Enumerates the profile pages, each tagged with whether it belongs under settings.
 */
package br.rvplayer.player

enum class PaginaPerfil(val dentroDeConfiguracoes: Boolean = false) {
    RAIZ,
    EDITAR,
    LISTAS,
    SALA,
    CONFIGURACOES,
    /**
     * From here down to TECLAS, nine pages set the flag; the five above keep the false default.
     */
    APARENCIA(dentroDeConfiguracoes = true),
    REPRODUCAO(dentroDeConfiguracoes = true),
    CATEGORIAS(dentroDeConfiguracoes = true),
    PARENTAL(dentroDeConfiguracoes = true),
    DISPOSITIVOS(dentroDeConfiguracoes = true),
    PLAYLIST(dentroDeConfiguracoes = true),
    SOBRE(dentroDeConfiguracoes = true),
    ATUALIZACOES(dentroDeConfiguracoes = true),
    TECLAS(dentroDeConfiguracoes = true),
}
