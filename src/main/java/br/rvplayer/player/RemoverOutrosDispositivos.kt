/*
 * Disconnects every device except the given client id and reports the outcome as a notice.
 */
package br.rvplayer.player

/**
 * Desconecta todos os outros aparelhos e avisa o resultado.
 */
suspend fun removerOutrosDispositivos(
    estado: EstadoDispositivos,
    meuClienteId: String,
    avisos: Avisos,
    quantos: Int,
) {
    val sucesso = estado.removerOutros(meuClienteId)
    if (sucesso) {
        // The count only shapes the text: 1 reads in the singular, while 3 gives "3 aparelhos
        // desconectados".
        avisos.sucesso(if (quantos == 1) "1 aparelho desconectado" else "$quantos aparelhos desconectados")
    } else {
        avisos.erro("Não consegui desconectar. Tente de novo.")
    }
}
