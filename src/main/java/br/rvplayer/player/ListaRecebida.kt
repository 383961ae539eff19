package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uma lista recebida, junto com o id e, se houver, o nome do perfil
 * a que ela se destina.
 */
@Serializable
data class ListaRecebida(
    @SerialName("perfil_id") val perfilId: String,
    @SerialName("perfil_nome") val perfilNome: String? = null,
    val lista: ListaDoPerfil,
) {
    // só o perfilId: a lista (com a senha) fica fora do texto
    override fun toString() = "ListaRecebida($perfilId)"
}
