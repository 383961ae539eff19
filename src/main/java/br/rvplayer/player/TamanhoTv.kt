package br.rvplayer.player

// Tamanho da interface na TV, como escala; 1f é o tamanho padrão.
enum class TamanhoTv(val rotulo: String, val escala: Float) {
    /**
     * Steps of 0.1 around PADRAO, so MENOR draws at 80% size.
     */
    MENOR("Menor", 0.8f),
    PEQUENO("Pequeno", 0.9f),
    PADRAO("Padrão", 1f),
    GRANDE("Grande", 1.1f),
    MAIOR("Maior", 1.2f)
}
