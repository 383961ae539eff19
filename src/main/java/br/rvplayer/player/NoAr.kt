package br.rvplayer.player

/**
 * O programa no ar, entre [inicio] e [fim] (ms). [progresso] vai de 0 a 1 conforme o relógio.
 */
data class NoAr @JvmOverloads constructor(
    val titulo: String,
    val descricao: String?,
    val inicio: Long,
    val fim: Long,
    val inicioNoPainel: String? = null,
    val temArquivo: Boolean = false,
) {
    /**
     * Example: inicio 0, fim 100, now 50 gives 0.5; when fim ≤ inicio, 0.
     */
    val progresso: Float
        get() = ((System.currentTimeMillis() - inicio).toFloat() / (fim - inicio).toFloat())
            .takeIf { fim > inicio }?.coerceIn(0f, 1f) ?: 0f
}
