package br.rvplayer.player

/** O que o servidor nos contou sobre a sala. */
data class EstadoSala(
    val codigo: String? = null,
    val conectado: Boolean = false,
    val pessoas: Int = 0,
    val conteudo: Conteudo? = null,
    val tocando: Boolean = false,
    val posMs: Long = 0,
    val emServidor: Long = 0,
    val erro: String? = null,
    val versao: Long = 0,
    val dono: Boolean = false,
    val esperando: Boolean = false,
    val donoAusente: Boolean = false,
    val nomes: List<String> = emptyList(),
    val esperandoPor: List<String> = emptyList(),
    val fila: List<ItemDaFila> = emptyList(),
    val aviso: String? = null,
    val protocolo: Int? = null,
    val recursos: Set<String> = emptySet(),
    val reconectando: Boolean = false,
    /** Quem está na sala. */
    val membros: List<MembroDaSala> = emptyList(),
    val eu: String? = null,
    val mudo: Boolean = false,
    val semChave: Boolean = false,
    val duracaoDoDono: Long = 0,
) {
    /** Sem protocolo informado, aceita qualquer recurso; com ele, só os recursos anunciados pelo servidor. */
    fun servidorFaz(recurso: String): Boolean =
        protocolo == null || recurso in recursos
}
