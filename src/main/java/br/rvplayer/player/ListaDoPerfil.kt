package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Os dados de uma lista (tipo, servidor, usuário, senha e URLs) num
 * formato serializável, convertível de e para [Conta].
 */
@Serializable
data class ListaDoPerfil(
    /** m3u ou xtream. */
    val tipo: String = TIPO_XTREAM,
    val host: String,
    val usuario: String,
    val senha: String,
    @SerialName("url_lista") val urlLista: String? = null,
    @SerialName("url_guia") val urlGuia: String? = null,
    /** Quantas telas essa lista aguenta, se informado. */
    @SerialName("max_telas") val maxTelas: Int? = null,
) {
    /** A conta correspondente a esta lista, com todos os campos. */
    fun paraConta(): Conta = Conta(
        host = host,
        usuario = usuario,
        senha = senha,
        tipo = tipo,
        urlLista = urlLista,
        urlGuia = urlGuia,
        maxTelas = maxTelas,
    )

    // SEM a senha nem o usuário: só o tipo aparece no texto.
    override fun toString() = "ListaDoPerfil($tipo)"

    /**
     * de reads the same seven Conta fields that paraConta passes back, so adding a field means
     * updating both.
     */
    companion object {
        const val TIPO_M3U = "m3u"
        /**
         * Also the default for tipo, so serialized data with no "tipo" key decodes as an xtream
         * list. Changing this value changes how such stored data is read.
         */
        const val TIPO_XTREAM = "xtream"

        /** Monta a lista a partir dos campos de uma conta. */
        fun de(conta: Conta) = ListaDoPerfil(
            tipo = conta.tipo,
            host = conta.host,
            usuario = conta.usuario,
            senha = conta.senha,
            urlLista = conta.urlLista,
            urlGuia = conta.urlGuia,
            maxTelas = conta.maxTelas,
        )
    }
}
