package br.rvplayer.player

/**
 * Modelo puro do campo de texto da TV. A UI é só espelho:
 * toda edição passa aqui, mantendo o cursor dentro dos limites e
 * aplicando o limite máximo a inserções.
 */
data class RascunhoTv(val texto: String = "", val cursor: Int = 0) {
    /**
     * Every state goes through here, so the cursor always stays in 0..length. esquerda() at 0 and
     * direita() at the end return the same position.
     */
    private fun em(t: String, c: Int) = RascunhoTv(t, c.coerceIn(0, t.length))

    /** Insere [c] no cursor; ignora se [limite] (se houver) já foi atingido. */
    fun inserir(c: Char, limite: Int? = null): RascunhoTv {
        // Only blocks growth: a text already longer than limite is kept whole.
        if (limite != null && texto.length >= limite) return this
        // Clamped again because the public constructor accepts any cursor. RascunhoTv("ab", 9)
        // inserts at index 2.
        val i = cursor.coerceIn(0, texto.length)
        return em(texto.substring(0, i) + c + texto.substring(i), i + 1)
    }

    /** Apaga o caractere antes do cursor; no começo do texto não faz nada. */
    fun apagar(): RascunhoTv {
        val i = cursor.coerceIn(0, texto.length)
        if (i == 0) return this
        return em(texto.substring(0, i - 1) + texto.substring(i), i - 1)
    }

    /** Limpa o texto inteiro e joga o cursor pro começo. */
    fun limpar(): RascunhoTv = RascunhoTv()

    /** Move o cursor um passo pra esquerda. */
    fun esquerda(): RascunhoTv = em(texto, cursor - 1)

    /** Move o cursor um passo pra direita. */
    fun direita(): RascunhoTv = em(texto, cursor + 1)

    companion object {
        // Starts with the cursor after the last character.
        fun de(valor: String) = RascunhoTv(valor, valor.length)

    }
}
