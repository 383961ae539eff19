package br.rvplayer.player

import androidx.compose.ui.graphics.Color

/** Dourado quente. */
private val OURO = Color(0xFFF2C14E)
/**
 * Darker gold to pair with OURO; the leading 0xFF alpha keeps it fully opaque.
 */
private val OURO_ESCURO = Color(0xFFB8860B)

/** Vantagens do plano. */
private val VANTAGENS = listOf(
    "Criar salas e falar na voz",
    "Até 5 aparelhos e 5 perfis",
    "Sua lista sem limite de títulos",
    "Guia de programação dos próximos 7 dias",
    "Timer de sono e janelinha",
    "Temas, cores, moldura e coroa",
    "Sem anúncios",
)
