/*
 * Holds one private restart function for each icon composable, and each calls its icon again with
 * the modifier, the color, any extra input it takes (an active Boolean or a Float level) and the
 * composer it was handed. Before that call the first flag word, changed, has its lowest bit set
 * and is passed through the runtime's updateChangedFlags, while the second word, changed1, goes
 * through as received. Nothing here holds state or draws anything, so the icons do all the work
 * and these functions only re-run one icon with the inputs they receive. The Suppress line below
 * is what lets the file call updateChangedFlags, an internal runtime member.
 */
@file:JvmName("IconesKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restart-scope lambdas that re-invoke each icon with its saved arguments.
private fun IconeAltoFalante_3IgeMak_lambda_155(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // active is the third argument, right before the composer. The functions that take active are
    // exactly the _3IgeMak ones except IconeNivelDeVoz_3IgeMak, which takes a Float in that
    // position.
    IconeAltoFalante_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

/**
 * The parameters list changed and changed1 before composer, but the call below puts composer first
 * and the two flag words after it, matching the icon's own argument order.
 */
private fun IconeAoVivo_iJQMabo_lambda_35(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // changed or 1 with changed = 0 gives 1, and with changed = 6 (binary 110) gives 7 (binary
    // 111). A value whose bit 0 is already set comes out unchanged before updateChangedFlags sees
    // it.
    IconeAoVivo_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeAssistirJunto_iJQMabo_lambda_57(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Compose reads the lowest bit of the first flag word as a forced run, so the re-invoked icon
    // is not skipped just because its inputs compare equal.
    IconeAssistirJunto_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeBalao_iJQMabo_lambda_145(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Only the first flag word is adjusted. changed1 is passed exactly as received, with no or 1
    // and no updateChangedFlags.
    IconeBalao_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeBandeira_3IgeMak_lambda_170(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The or 1 is applied first, and updateChangedFlags then rewrites that result, so the forced
    // bit is already in the value it works on.
    IconeBandeira_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeCadeado_iJQMabo_lambda_176(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The icon draws through the composer handed to this function rather than one it obtains
    // itself.
    IconeCadeado_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeCelular_iJQMabo_lambda_100(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // modifier and color are forwarded exactly as received, with no recomputation or default, so
    // the re-run gets the same inputs as the saved call.
    IconeCelular_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeCheck_iJQMabo_lambda_8(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Returns Unit and produces no value of its own. Its only effect is whatever
    // IconeCheck_iJQMabo emits through the composer.
    IconeCheck_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeCompartilhar_iJQMabo_lambda_111(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The color travels as a raw Long, the same type the icon's parameter takes, so no conversion
    // happens on the way through.
    IconeCompartilhar_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeDados_iJQMabo_lambda_119(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeDados_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeEngrenagem_iJQMabo_lambda_166(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Same shape as every other two-input restart function here: modifier, color, composer, then
    // the adjusted changed and the untouched changed1.
    IconeEngrenagem_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeEnviar_iJQMabo_lambda_159(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeEnviar_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeEpisodios_iJQMabo_lambda_93(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The number at the end of each function's name plays no part in the call, which only forwards
    // arguments to IconeEpisodios_iJQMabo.
    IconeEpisodios_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeEstrela_3IgeMak_lambda_43(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // active is passed unchanged, so a star drawn active or inactive keeps that state when it is
    // re-run through this function.
    IconeEstrela_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeExpandir_3IgeMak_lambda_90(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Same three-input path as IconeAltoFalante_3IgeMak: modifier, color and active, then composer
    // and the two flag words.
    IconeExpandir_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeFaixas_iJQMabo_lambda_97(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeFaixas_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeFechar_iJQMabo_lambda_5(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // If updateChangedFlags were skipped here, the icon would get the raw changed or 1 value
    // instead of the rewritten one the runtime expects on a re-run.
    IconeFechar_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeFila_iJQMabo_lambda_138(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeFila_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeFilme_iJQMabo_lambda_29(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeFilme_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeGrade_iJQMabo_lambda_180(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Grid icon restart: same flag handling, so a re-run of IconeGrade_iJQMabo always has bit 0 of
    // its first flag word set.
    IconeGrade_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeInicio_iJQMabo_lambda_22(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeInicio_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLapis_iJQMabo_lambda_65(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeLapis_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLinhas_iJQMabo_lambda_184(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeLinhas_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLista_iJQMabo_lambda_115(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // Each restart function calls exactly one icon, and nothing here branches, so the flag
    // handling cannot differ between icons.
    IconeLista_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLixeira_iJQMabo_lambda_69(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeLixeira_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLua_iJQMabo_lambda_76(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeLua_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeLupa_iJQMabo_lambda_173(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // changed1 stays raw here too, so only the first flag word changes between the original call
    // and the re-run.
    IconeLupa_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeMaisAcoes_iJQMabo_lambda_26(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeMaisAcoes_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeMais_iJQMabo_lambda_2(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeMais_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeMenu_iJQMabo_lambda_18(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeMenu_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeMicrofone_3IgeMak_lambda_149(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // active goes straight through to IconeMicrofone_3IgeMak, with no inversion or default.
    IconeMicrofone_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeMover_iJQMabo_lambda_141(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeMover_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeNivelDeVoz_3IgeMak_lambda_163(modifier: Modifier, color: Long, level: Float, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // IconeNivelDeVoz_3IgeMak is the only icon here whose third input is a Float level instead of
    // a Boolean. level is passed without clamping or rounding, so whatever value was received
    // reaches the icon as is.
    IconeNivelDeVoz_3IgeMak(modifier, color, level, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeOlho_3IgeMak_lambda_12(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The same Boolean slot as the other _3IgeMak icons. active reaches IconeOlho_3IgeMak
    // unchanged.
    IconeOlho_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconePausa_iJQMabo_lambda_83(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconePausa_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconePerfil_iJQMabo_lambda_39(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconePerfil_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconePlay_iJQMabo_lambda_80(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // IconePlay_iJQMabo gets no extra input, only modifier and color, so its re-run depends on
    // those two values plus the flag words.
    IconePlay_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeProximo_iJQMabo_lambda_126(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeProximo_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconePular_3IgeMak_lambda_87(modifier: Modifier, color: Long, active: Boolean, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // IconePular_3IgeMak takes active like the other Boolean icons, so the argument count and
    // order must match that group rather than the two-input icons.
    IconePular_3IgeMak(modifier, color, active, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeQr_iJQMabo_lambda_107(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeQr_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeRecarregar_iJQMabo_lambda_122(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeRecarregar_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeRelogio_iJQMabo_lambda_46(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeRelogio_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSair_iJQMabo_lambda_61(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // The exit icon uses the same path: its inputs go straight through, and only the first flag
    // word gains bit 0.
    IconeSair_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSala_iJQMabo_lambda_52(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeSala_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSerie_iJQMabo_lambda_32(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeSerie_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSetaBaixo_iJQMabo_lambda_134(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeSetaBaixo_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSincronia_iJQMabo_lambda_49(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // With changed = 8 (binary 1000), or 1 gives 9 (binary 1001) before updateChangedFlags
    // rewrites it for IconeSincronia_iJQMabo.
    IconeSincronia_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSol_iJQMabo_lambda_72(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeSol_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeSono_iJQMabo_lambda_131(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    IconeSono_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeTablet_iJQMabo_lambda_103(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // IconeTablet_iJQMabo takes the same two icon inputs as IconeCelular_iJQMabo, and the flag
    // handling is the same.
    IconeTablet_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}

private fun IconeVoltar_iJQMabo_lambda_15(modifier: Modifier, color: Long, changed: Int, changed1: Int, composer: Composer, restartFlags: Int): Unit {
    // A new icon's restart function needs the same shape: the icon's own inputs in its order, then
    // composer, updateChangedFlags(changed or 1) and changed1 as received.
    IconeVoltar_iJQMabo(modifier, color, composer, updateChangedFlags(changed or 1), changed1)
}
