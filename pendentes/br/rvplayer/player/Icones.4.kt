package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Ícone de "sala": duas bolinhas unidas por uma linha.
 */
@Composable
fun IconeSala(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.sincronizado
) {
    Canvas(modifier = modifier) {
        // The radius scales with the shorter side, so circles stay round on a non-square canvas.
        // At 20dp it is 2.6dp, and the circle edges fall at 0.43 and 0.57 of the width.
        val raio = size.minDimension * 0.13f
        drawCircle(color, raio, center = p(0.30f, 0.50f))
        drawCircle(color, raio, center = p(0.70f, 0.50f))
        // On a square canvas, the link runs 0.01 into each circle, so no gap shows between them.
        linha(color, 0.42f, 0.50f, 0.58f, 0.50f)
    }
}

/**
 * Ícone "assistindo junto": duas pessoinhas lado a lado.
 */
@Composable
fun IconeAssistirJunto(
    modifier: Modifier = Modifier.size(22.dp),
    color: Color = Cores.texto
) {
    Canvas(modifier = modifier) {
        // Pessoa 1 (cabeça + ombros)
        drawCircle(color, size.minDimension * 0.115f, p(0.32f, 0.34f), style = traco(color))
        caminho(color) {
            moveTo(size.width * 0.14f, size.height * 0.74f)
            cubicTo(size.width * 0.17f, size.height * 0.56f, size.width * 0.47f, size.height * 0.56f, size.width * 0.50f, size.height * 0.74f)
        }
        // Pessoa 2
        drawCircle(color, size.minDimension * 0.100f, p(0.70f, 0.38f), style = traco(color))
        caminho(color) {
            moveTo(size.width * 0.58f, size.height * 0.74f)
            cubicTo(size.width * 0.60f, size.height * 0.60f, size.width * 0.84f, size.height * 0.60f, size.width * 0.86f, size.height * 0.74f)
        }
    }
}

/**
 * Ícone "sair": porta com uma seta saindo.
 */
@Composable
fun IconeSair(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.fraco
) {
    Canvas(modifier = modifier) {
        caminho(color) {
            moveTo(size.width * 0.52f, size.height * 0.20f)
            lineTo(size.width * 0.22f, size.height * 0.20f)
            lineTo(size.width * 0.22f, size.height * 0.80f)
            lineTo(size.width * 0.52f, size.height * 0.80f)
        }
        // The shaft starts at 0.45, left of the door's open side at 0.52, so the arrow crosses the
        // doorway.
        linha(color, 0.45f, 0.50f, 0.82f, 0.50f)
        linha(color, 0.68f, 0.36f, 0.82f, 0.50f)
        linha(color, 0.68f, 0.64f, 0.82f, 0.50f)
    }
}

/**
 * Ícone "lápis": contorno fechado em diagonal, com a ponta embaixo à esquerda.
 */
@Composable
fun IconeLapis(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.texto
) {
    Canvas(modifier = modifier) {
        caminho(color) {
            // Both long sides move +0.34 in x and −0.34 in y, so they stay parallel.
            moveTo(size.width * 0.22f, size.height * 0.78f)
            lineTo(size.width * 0.30f, size.height * 0.56f)
            lineTo(size.width * 0.64f, size.height * 0.22f)
            lineTo(size.width * 0.78f, size.height * 0.36f)
            lineTo(size.width * 0.44f, size.height * 0.70f)
            close()
        }
    }
}
