package br.rvplayer.player

/**
 * Os passos de entrada, em ordem:
 *
 *   boas-vindas → entrar → criar conta → confirmar → parear
 */
enum class PassoDeEntrada { BOAS_VINDAS, ENTRAR, CRIAR, CONFIRMAR, PAREAR }
