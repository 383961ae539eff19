package br.rvplayer.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Botão redondo liso — alterna entre o ícone da visão e a outra. */
@Composable
private fun BotaoDeModo(lista: Boolean, aoClicar: () -> Unit) {
    // Remembered so the same interaction source survives recompositions; passing null as the
    // indication means clickable draws no ripple of its own.
    val fonte = remember { MutableInteractionSource() }
    // Clipping to the circle before clickable keeps the click area round rather than the full
    // square box.
    Box(
        Modifier.size(alvoTv(40.dp)).clip(CircleShape).focoTv(forma = CircleShape)
            .clickable(fonte, null, onClick = aoClicar),
        contentAlignment = Alignment.Center,
    ) {
        if (lista) {
            // LISTA: linhas horizontais com marcadores redondos.
            IconeLinhas(Modifier.size(20.dp), Cores.texto)
        } else {
            // GRADE: barras e quadrados.
            IconeGrade(Modifier.size(20.dp), Cores.texto)
        }
    }
}

/** Estado vazio reutilizável. */
@Composable
private fun Vazio(titulo: String, dica: String, acao: (@Composable () -> Unit)? = null) {
    // The column fills its parent so the centred arrangement places the empty state in the middle
    // of the available area.
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        IconeBandeira(Modifier.size(40.dp), Cores.apagado)
        Spacer(Modifier.height(14.dp))
        Text(titulo, style = Tipo.corpo.copy(fontWeight = FontWeight.Medium), textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(dica, style = Tipo.miudo, textAlign = TextAlign.Center)
        // The spacer goes in only together with the action, so the empty state ends at the hint
        // without a trailing gap.
        if (acao != null) { Spacer(Modifier.height(18.dp)); acao() }
    }
}
