/*
 * Defines nine accent colours, each with a text label, two opaque ARGB shades held in escuro and
 * claro, and a premium flag.
 */
package br.rvplayer.player

import androidx.compose.ui.graphics.Color

/**
 * premium defaults to true, so MENTA, which passes false, is the only free accent.
 */
enum class Acento(val rotulo: String, val escuro: Color, val claro: Color, val premium: Boolean = true) {
    MENTA("Menta", Color(0xFF5BE9B9), Color(0xFF0E9E78), premium = false),
    AMBAR("Âmbar", Color(0xFFF2C14E), Color(0xFFA97400)),
    CORAL("Coral", Color(0xFFFF8A76), Color(0xFFC2452F)),
    LAVANDA("Lavanda", Color(0xFFB49BFF), Color(0xFF6742D8)),
    CEU("Céu", Color(0xFF7FC4FF), Color(0xFF0A6BB8)),
    ROSA("Rosa", Color(0xFFFF8FC7), Color(0xFFC2367F)),
    LIMA("Lima", Color(0xFFB8E35A), Color(0xFF5A7F00)),
    TURQUESA("Turquesa", Color(0xFF4FD9E8), Color(0xFF00808F)),
    CEREJA("Cereja", Color(0xFFFF7A94), Color(0xFFC0244A))
}
