package br.rvplayer.player

/**
 * Dá o endereço de reprodução de um item. O resolvedor pode ser trocado.
 */
object EnderecoDeVideo {
    /**
     * Without an account the default gives null and no source is consulted.
     */
    var resolver: (Conta?, Conteudo) -> String? = { conta, c ->
        if (conta != null) Fontes.de(conta).urlDeVideo(c) else null
    }
}
