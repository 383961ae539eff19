package br.rvplayer.player

/** As telas do app pronto: o início (abas), o código de uma sala nova, entrar numa sala, o player. */
enum class Tela { INICIO, CODIGO, ENTRAR, PLAYER }
