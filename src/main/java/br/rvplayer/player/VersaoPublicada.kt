package br.rvplayer.player

/**
 * A ficha da versão publicada: código, nome, notas, arquivo, tamanho e o
 * SHA-256 do pacote.
 */
data class VersaoPublicada(
    val versionCode: Int,
    val versionName: String,
    val notas: List<String>,
    val arquivo: String,
    val bytes: Long,
    val sha256: String,
    /** Quando a instalada fica abaixo, a versão é obrigatória. */
    val minimoObrigatorio: Int = 0,
) {
    /**
     * Strict comparison: installed 4 with minimum 5 is mandatory, 5 is not.
     */
    fun obrigatoriaPara(instalada: Int): Boolean = instalada < minimoObrigatorio
}
