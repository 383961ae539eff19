package br.rvplayer.player

/** O que o player reproduz. */
data class Conteudo(
    val tipo: String,
    val streamId: String,
    val ext: String,
    val titulo: String,
    val capa: String? = null,
    val serieId: String? = null,
    val serieNome: String? = null,
    val temporada: Int = 0,
    val numero: Int = 0,
    val painel: String? = null,
    val arquivoInicio: String? = null,
    val arquivoMinutos: Int = 0,
    val obra: String? = null,
)
