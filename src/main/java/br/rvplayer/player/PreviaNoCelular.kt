package br.rvplayer.player

/** Política da prévia no celular; [rotulo] é o texto mostrado para cada opção. */
enum class PreviaNoCelular(val rotulo: String) { WIFI("Só no Wi-Fi"), SEMPRE("Sempre"), NUNCA("Nunca") }
