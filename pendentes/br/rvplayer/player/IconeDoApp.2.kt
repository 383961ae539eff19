/*
 * Defines the launcher icon choices, each tied to an activity-alias name and an accent color, plus
 * companion helpers that read and change which alias is enabled. Both helpers build the component
 * name from the package name, a dot and the alias. atual only reads states, while trocar writes a
 * state for every entry.
 */
package br.rvplayer.player

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// O seletor (EscolhaDoIcone) está em IconeDoApp.kt, sobre o enum de lá; este segundo enum fica fora.
/**
 * Launcher icons the user can pick. "Clássico" is the original icon; the others
 * (Vermelho, Azul, Rosa, Amarelo) are themed icons. Switching disables the other
 * activity-aliases and enables the chosen one.
 */
enum class IconeDoApp(val rotulo: String, val alias: String, val cor: Color) {
    /**
     * Entry order matters: atual returns the first enabled entry in this order, so if several
     * aliases are enabled, the earliest one listed wins.
     */
    CLASSICO("Clássico", "LauncherDefault", Cores.acento),
    VERMELHO("Vermelho", "LauncherRed", Color(0xFFF25C5C)),
    AZUL("Azul", "LauncherBlue", Color(0xFF5B8DEF)),
    ROSA("Rosa", "LauncherPink", Color(0xFFED6BA8)),
    AMARELO("Amarelo", "LauncherYellow", Color(0xFFF2C037));

    companion object {
        /**
         * For package p and alias LauncherRed, the component class becomes p.LauncherRed.
         */
        private fun pacote(context: Context) = context.packageName

        /** Which alias is currently enabled, or null if none is explicitly set. */
        fun atual(context: Context): IconeDoApp? {
            val pm = context.packageManager
            // An alias never changed at runtime reports COMPONENT_ENABLED_STATE_DEFAULT, not
            // ENABLED, so it does not match here and the result can be null.
            return entries.firstOrNull { item ->
                val estado = pm.getComponentEnabledSetting(ComponentName(pacote(context), "${pacote(context)}.${item.alias}"))
                estado == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            }
        }

        /**
         * Returns false if any package manager call throws. Aliases written before the exception
         * keep their new state.
         */
        fun trocar(context: Context, escolhido: IconeDoApp): Boolean {
            return runCatching {
                val pm = context.packageManager
                val pacote = pacote(context)
                // Every entry gets an explicit state, so afterwards only the chosen alias reads as
                // ENABLED. DONT_KILL_APP keeps the running process alive while components change.
                entries.forEach { item ->
                    pm.setComponentEnabledSetting(
                        ComponentName(pacote, "$pacote.${item.alias}"),
                        if (item == escolhido) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP,
                    )
                }
                true
            }.getOrElse { false }
        }

        /**
         * Fixed dark color on the companion, independent of any entry's color.
         */
        val FUNDO = Color(0xFF16181E)
    }
}
