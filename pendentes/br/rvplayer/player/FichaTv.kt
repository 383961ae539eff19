package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private const val BOTOES_ACIMA_DO_FOCADO = 2
private val ALTURA_DO_BOTAO_DA_FICHA = 46.dp
private val VAO_DOS_BOTOES_DA_FICHA = 4.dp

// Duração legível: "1h 05" a partir de uma hora, senão "42 min".
private fun minutosLegiveis(ms: Long): String {
    // Integer division drops leftover seconds, so anything under 60_000 ms gives "0 min" and
    // 3_930_000 ms gives 65.
    val toques = ms / 60_000
    // Minutes are padded to two digits, so 65 becomes "1h 05" rather than "1h 5".
    return if (toques >= 60) "${toques / 60}h ${(toques % 60).toString().padStart(2, '0')}"
    else "$toques min"
}

// Fundo da ficha: imagem com reservas, camada de prévia e dois degradês por cima.
@Composable
private fun FundoDaFichaTv(
    imagens: List<String>,
    cartao: Cartao,
    conta: Conta,
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Box draws later children on top, so the image must come first, the preview over it, and
        // the gradients last to darken both.
        ImagemComReserva(imagens, Modifier.fillMaxSize())
        CamadaDePrevia(cartao, conta)
        // Degradê horizontal que escurece o lado esquerdo.
        Box(
            Modifier.fillMaxSize().background(Brush.horizontalGradient(
                0f to Cores.fundo, 0.24f to Cores.fundo.copy(alpha = 0.92f),
                0.40f to Cores.fundo.copy(alpha = 0.45f), 0.55f to Color.Transparent))
        )
        // Degradê vertical que escurece a parte de baixo.
        Box(
            Modifier.fillMaxSize().background(Brush.verticalGradient(
                0.72f to Color.Transparent, 1f to Cores.fundo.copy(alpha = 0.65f)))
        )
    }
}
