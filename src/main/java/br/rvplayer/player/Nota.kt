package br.rvplayer.player

/**
 * Nota dada a um programa. [de] acha a nota pelo [valor]; `null` se não houver.
 */
enum class Nota(val valor: Int, val rotulo: String) {
    NAO_GOSTEI(-1, "Não gostei"),
    GOSTEI(1, "Gostei"),
    AMEI(2, "Amei");

    companion object {
        /**
         * A value of 0 or null matches no entry and returns null.
         */
        fun de(valor: Int?) = entries.firstOrNull { valor != null && it.valor == valor }
    }
}
