package br.rvplayer.player

/** Um canto da tela, usado pelos flutuantes. */
enum class Canto {
    SUP_ESQ, SUP_DIR, INF_ESQ, INF_DIR;

    /** Está do lado esquerdo? */
    val aEsquerda: Boolean get() = this == SUP_ESQ || this == INF_ESQ

    /** Está embaixo? */
    val embaixo: Boolean get() = this == INF_ESQ || this == INF_DIR

    /**
     * This flips only left and right and keeps the height. Applying it twice gives back the same
     * corner.
     */
    val espelhado: Canto
        get() = when (this) {
            SUP_ESQ -> SUP_DIR
            SUP_DIR -> SUP_ESQ
            INF_ESQ -> INF_DIR
            INF_DIR -> INF_ESQ
        }

    companion object {
        /** O canto dados o lado e a altura. */
        fun de(aEsquerda: Boolean, embaixo: Boolean): Canto = when {
            // The both-true case must come first, or the aEsquerda branch would return SUP_ESQ for
            // it.
            aEsquerda && embaixo -> INF_ESQ
            aEsquerda -> SUP_ESQ
            embaixo -> INF_DIR
            else -> SUP_DIR
        }
    }
}
