package br.rvplayer.player

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.Color

/**
 * Os ícones do app em cinco paletas. Cada ícone é um activity-alias, e só um fica
 * habilitado por vez.
 *
 * Mora toda aqui: a ordem, o apelido da manifest, o rótulo, a cor do seletor e o cálculo
 * de qual está ativo. Estes apelidos precisam bater com os <activity-alias> da manifest.
 */
enum class IconeDoApp(val apelido: String, val rotulo: String, val cor: Color) {
  MENTA(".IconeMenta", "Menta", Color(0xFF5BE9B9)),
  AMBAR(".IconeAmbar", "Âmbar", Color(0xFFF2C14E)),
  CORAL(".IconeCoral", "Coral", Color(0xFFFF8A76)),
  LAVANDA(".IconeLavanda", "Lavanda", Color(0xFFB49BFF)),
  CEU(".IconeCeu", "Céu", Color(0xFF7FC4FF));

  /** O componente do alias: nome do pacote + o apelido. */
  fun componente(ctx: Context) = ComponentName(ctx.packageName, "${ctx.packageName}$apelido")

  companion object {
    /** Cor de fundo dos ícones. */
    val FUNDO = Color(0xFF0C0D10)

    /** O ícone habilitado agora. No estado padrão (DEFAULT) só a Menta conta como ativa;
     *  se nenhum bate, a Menta. */
    fun atual(ctx: Context): IconeDoApp {
      val pm = ctx.packageManager
      // Entries are checked in declaration order, and the first one enabled wins.
      return entries.firstOrNull {
        when (pm.getComponentEnabledSetting(it.componente(ctx))) {
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
          // DEFAULT means the manifest value applies; only MENTA counts as enabled in that state.
          PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> it == MENTA
          else -> false
        }
      } ?: MENTA
    }

    /** Liga o [novo] e desliga os demais. DONT_KILL_APP: troca sem matar o processo. */
    fun trocar(ctx: Context, novo: IconeDoApp) {
      val pm = ctx.packageManager
      // The new alias is enabled before the others are disabled, so at least one always stays
      // enabled.
      pm.setComponentEnabledSetting(
        novo.componente(ctx), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP,
      )
      // The others get an explicit DISABLED, so MENTA also leaves DEFAULT after the first switch.
      entries.filter { it != novo }.forEach {
        pm.setComponentEnabledSetting(it.componente(ctx), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
      }
    }
  }
}
