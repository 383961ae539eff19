package br.rvplayer.player

/** Uma mensagem do chat. [emServidor] é o instante da mensagem no servidor. [minha] = enviada por você;
 *  [daSala] = anúncio do sistema. [reacao] = o emoji que o autor botou nessa mensagem e
 *  [reacaoEmMs] = quando botou (zero = sem reação). */
data class MensagemDoChat(
    val id: String,
    val quem: String,
    val texto: String,
    val emServidor: Long,
    val minha: Boolean,
    val daSala: Boolean = false,
    val reacao: String? = null,
    val reacaoEmMs: Long = 0L,
)
