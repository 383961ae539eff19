package br.rvplayer.player

/** Um aviso da tela. */
data class Aviso(
    val id: Int,
    val texto: String,
    /** Marca o aviso como erro. */
    val erro: Boolean = false,
    /** Marca o aviso como sucesso. */
    val sucesso: Boolean = false,
    /** Rótulo da ação (ex.: "Desfazer"), se houver. */
    val rotuloDaAcao: String? = null,
    val acao: (() -> Unit)? = null,
)
