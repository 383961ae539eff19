/*
 * Shared Compose pieces for form fields, loading states and back navigation, built on the app's
 * Tipo and Cores styles. Fields get a label above and an animated error line below. Carregando
 * puts a spinner beside a text line. BotaoVoltar wraps a back icon in a round, focusable,
 * clickable box.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rótulo ACIMA do campo; sem texto, nada é desenhado. */
@Composable
private fun RotuloDoCampo(texto: String?) {
    // The early return emits nothing for a null label, so it takes no space. An empty string still
    // emits a padded Text.
    texto ?: return
    Text(
        texto,
        style = Tipo.miudo.copy(
            color = Cores.fraco,
            fontSize = 12.5.sp.tamanhoTv(15.sp),
            fontWeight = FontWeight.Medium
        ),
        modifier = Modifier.padding(start = 2.dp, bottom = 7.dp)
    )
}

/** Erro abaixo do campo, mostrado e escondido com `AnimatedVisibility`. */
@Composable
private fun ErroDoCampo(erro: String?) {
    // Visibility follows erro != null. When the error is cleared, the content recomposes with the
    // "" fallback, so the exit animation fades an empty line.
    AnimatedVisibility(visible = erro != null) {
        Text(
            erro ?: "",
            style = Tipo.miudo.copy(color = Cores.erro, fontSize = 12.sp.tamanhoTv(14.sp)),
            modifier = Modifier.padding(start = 2.dp, top = 6.dp)
        )
    }
}

/** Linha "carregando" genérica: ícone girando + texto. */
@Composable
fun Carregando(texto: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The spinner has a fixed 18.dp size and a 10.dp gap before the text.
        Girando(modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(texto, style = Tipo.apoio)
    }
}

// ────────────────────────────── BOTÃO VOLTAR ──────────────────────────────

/** Botão Voltar: círculo com foco de TV, esmaecido quando desabilitado. */
@Composable
fun BotaoVoltar(aoVoltar: () -> Unit, habilitado: Boolean = true, modifier: Modifier = Modifier) {
    // A 22.dp corner on a 44.dp box makes a full circle. When disabled, the button is dimmed to
    // 0.35 alpha and clickable ignores presses. The semantics line gives the icon-only button its
    // spoken label "Voltar".
    Box(
        modifier
            .size(alvoTv(44.dp))
            .clip(RoundedCornerShape(22.dp))
            .alpha(if (habilitado) 1f else 0.35f)
            .focoTv(alvo = RoundedCornerShape(22.dp))
            .clickable(enabled = habilitado, onClick = aoVoltar)
            .semantics { contentDescription = "Voltar" },
        contentAlignment = Alignment.Center
    ) { IconeVoltar(Modifier.size(22.dp), Cores.texto) }
}
