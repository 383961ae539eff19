package br.rvplayer.player

import kotlinx.serialization.Serializable

// Detalhe exibido ao abrir um filme/série (capa grande, sinopse, elenco, trailer...).
// "leitura" marca a versão do schema com que o detalhe foi gravado.
@Serializable
data class Detalhe(
  val capaGrande: String? = null,
  val fundo: String? = null,
  val sinopse: String? = null,
  val ano: String? = null,
  val duracao: String? = null,
  val genero: String? = null,
  val nota: String? = null,
  val elenco: String? = null,
  val qualidade: String? = null,
  val trailer: String? = null,
  val leitura: Int = 0,
) {
  /**
   * A record decoded without a leitura field gets the default 0, which never equals LEITURA_ATUAL
   * (2).
   */
  companion object {
    /** Versão atual do schema ("leitura"). */
    const val LEITURA_ATUAL = 2
  }
}
