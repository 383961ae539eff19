package br.rvplayer.player

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun parteSelecionada(state: MutableState<ParteDaLista>): ParteDaLista {
    return state.value
}

private fun filtroSelecionado(state: MutableState<FiltroDeTipo>): FiltroDeTipo {
    return state.value
}

private fun suaListaEmGrade(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun definirSuaListaEmGrade(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun listasEmGrade(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun definirListasEmGrade(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun textoDaBusca(state: MutableState<String>): String {
    return state.value
}

private fun valorDoContador(state: MutableIntState): Int {
    return state.intValue
}

/**
 * The value is flipped before it is saved, so the stored value is always the new one.
 */
private fun alternarListasEmGrade(context: Context, state: MutableState<Boolean>) {
    definirListasEmGrade(state, !listasEmGrade(state))
    Prefs.salvarEmGrade(context, "listas", listasEmGrade(state))
}

private fun escolherFiltro(tipo: FiltroDeTipo, state: MutableState<FiltroDeTipo>) {
    definirFiltro(state, tipo)
}

/**
 * As with the lists toggle, the new value is saved after the flip.
 */
private fun alternarSuaListaEmGrade(context: Context, state: MutableState<Boolean>) {
    definirSuaListaEmGrade(state, !suaListaEmGrade(state))
    Prefs.salvarSuaListaEmGrade(context, suaListaEmGrade(state))
}

@Composable
private fun BarraDePartes(lista: ParteDaLista, aoEscolher: (ParteDaLista) -> Unit) {
    // The map stays empty until the first layout. Until then medida is null and no indicator is
    // drawn.
    val medidas = remember { mutableStateMapOf<ParteDaLista, Medida>() }
    val medida = medidas[lista]
    // Both values start at 0f. On the first measurement the indicator grows out from the left edge
    // instead of appearing in place.
    val xParte by animateFloatAsState(
        targetValue = medida?.esquerda ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "xParte"
    )
    val larguraParte by animateFloatAsState(
        targetValue = medida?.largura ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "larguraParte"
    )
    val density = LocalDensity.current
    Box(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp)
        ) {
            for (parte in ParteDaLista.entries) {
                val selecionada = parte == lista
                val rotulo = parte.rotulo
                val style = Tipo.corpo.copy(
                    color = if (selecionada) Cores.texto else Cores.fraco,
                    fontSize = 14.sp.tamanhoTv(18.sp),
                    fontWeight = if (selecionada) FontWeight.SemiBold else FontWeight.Normal
                )
                Text(
                    text = rotulo,
                    modifier = Modifier
                        .onGloballyPositioned {
                            // This measurement sits before clip and padding in the chain, so it
                            // sees the padded size of the label. It runs again on each layout and
                            // overwrites the entry for this part.
                            medidas[parte] = Medida(it.positionInParent().x, it.size.width.toFloat(), 0f)
                        }
                        .clip(RoundedCornerShape(10.dp))
                        .focoTv("parte:" + parte.name)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { aoEscolher(parte) }
                        .padding(horizontal = 8.dp, vertical = 10.dp),
                    style = style
                )
            }
        }
        // Indicador sob a parte escolhida, descontando o recuo da linha e do texto.
        if (medida != null && larguraParte > 0f) {
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .offset { IntOffset((xParte + 10.dp.toPx() + 8.dp.toPx()).toInt(), 0) }
                    .width(with(density) { (larguraParte - 16.dp.toPx()).coerceAtLeast(0f).toDp() })
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Cores.acento)
            )
        }
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Cores.linha)
    )
}
