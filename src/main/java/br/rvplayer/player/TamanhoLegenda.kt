package br.rvplayer.player

// Tamanho da legenda, como fração da altura da tela.
enum class TamanhoLegenda(val rotulo: String, val fracao: Float) {
    /**
     * On a 1080-pixel-tall screen, MEDIA comes to about 57 pixels.
     */
    PEQUENA("Pequena", 0.043f),
    MEDIA("Média", 0.053f),
    GRANDE("Grande", 0.066f)
}
