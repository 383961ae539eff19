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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

@Composable
fun EscolhaDoIcone() {
    val context = LocalContext.current
    // Read once per composition entry, so changes made outside this screen are not picked up until
    // it is recreated.
    val escolha = remember { mutableStateOf(IconeDoApp.atual(context)) }
    val avisos = LocalAvisos.current
    Row(
        modifier = Modifier.padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        IconeDoApp.entries.forEach { app ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AmostraDoIcone(app, app == escolha.value) {
                    // Tapping the current icon does nothing, so no toast is shown again.
                    if (app == escolha.value) return@AmostraDoIcone
                    IconeDoApp.trocar(context, app)
                    escolha.value = app
                    avisos.sucesso("Ícone ${app.rotulo} escolhido")
                }
                Spacer(Modifier.height(5.dp))
                Text(app.rotulo, style = Tipo.miudo.copy(color = if (app == escolha.value) Cores.acento else Cores.fraco, fontSize = 10.5.sp))
            }
        }
    }
}

@Composable
private fun AmostraDoIcone(app: IconeDoApp, selecionado: Boolean, onClick: () -> Unit) {
    val forma = RoundedCornerShape(14.dp)
    val interacao = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(52.dp)
            .background(IconeDoApp.FUNDO, forma)
            .border(if (selecionado) 2.dp else 1.dp, if (selecionado) Cores.acento else Cores.linha2, forma)
            .semantics { contentDescription = "Ícone ${app.rotulo}" }
            .focoTv(forma = forma)
            .clickable(interactionSource = interacao, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Play-style glyph: a triangle with a bar on its left, scaled from a 108-unit grid
        Canvas(Modifier.size(52.dp)) {
            // Path coordinates are in a 108-unit box. A 156-pixel-wide canvas gives s ≈ 1.44, so x
            // = 74 lands near 107 pixels.
            val s = size.width / 108f
            val tri = Path().apply {
                moveTo(44f * s, 38f * s)
                lineTo(74f * s, 54f * s)
                lineTo(44f * s, 70f * s)
                close()
            }
            drawPath(tri, app.cor)
            drawLine(app.cor, Offset(36f * s, 38f * s), Offset(36f * s, 70f * s), (4f * s), cap = StrokeCap.Round)
        }
    }
}
