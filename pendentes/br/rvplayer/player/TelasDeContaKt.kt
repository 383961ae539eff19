package br.rvplayer.player

import androidx.compose.ui.unit.dp

// Cores dos perfis.
private val CORES_PERFIL = listOf(0xFF5BE9B9, 0xFFF2C14E, 0xFF7FA8F5, 0xFFE58FB8, 0xFF9BE38F, 0xFFE5695F)

// Capas mostradas na tela de boas-vindas.
private val CAPAS_DE_BOAS_VINDAS = listOf(
    R.drawable.capa_inicio_01,
    R.drawable.capa_inicio_02,
    R.drawable.capa_inicio_03,
    R.drawable.capa_inicio_04,
    R.drawable.capa_inicio_05,
    R.drawable.capa_inicio_06,
    R.drawable.capa_inicio_07,
    R.drawable.capa_inicio_08,
    R.drawable.capa_inicio_09,
    R.drawable.capa_inicio_10,
    R.drawable.capa_inicio_11,
)

// Espaço fixo entre o anel e a imagem.
private val FOLGA_DO_ANEL = 7.dp

// Endereço do site do app; um valor ainda com "PREENCHER" cai no padrão.
private val SITE_DO_APP: String =
    "site.example".takeUnless { it.contains("PREENCHER") }
        .orEmpty().ifEmpty { "site.example" }
