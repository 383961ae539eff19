package br.rvplayer.player

/** Uma conta na lista do aparelho. */
data class Conta(
    val host: String,
    val usuario: String,
    val senha: String,
    val tipo: String = "xtream",
    val urlLista: String? = null,
    val urlGuia: String? = null,
    val maxTelas: Int? = null,
) {
    /** Nunca mostra segredos: só o tipo. */
    override fun toString() = "Conta(${tipo})"
}
