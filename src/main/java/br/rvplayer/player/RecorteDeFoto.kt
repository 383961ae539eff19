/*
 * Shows a photo under a fixed circle that the user drags and pinches, then cuts out the square
 * behind that circle and encodes it as JPEG. The composable keeps zoom, offset and box size as
 * state. The gesture handler changes zoom and offset and then clamps the offset. The Canvas
 * redraws from those same values, and the confirm button passes them to recortar, which maps the
 * circle from screen pixels back into bitmap pixels. The on-screen scale is escalaBase times zoom,
 * where escalaBase makes the bitmap's shorter side match the circle diameter at zoom 1.
 */
package br.rvplayer.player

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.ByteArrayOutputStream

/**
 * Side in pixels of the output square; the crop is scaled to this size whatever its size in the
 * source.
 */
private const val LADO_FINAL = 512

/**
 * Tela cheia para o usuário escolher o enquadramento de uma foto. A área quadrada
 * que contém o círculo é recortada, reduzida para [LADO_FINAL] pixels de lado e
 * comprimida em JPEG.
 */
@Composable
fun RecorteDeFoto(
    original: Bitmap,
    aoConfirmar: (ByteArray) -> Unit,
    aoCancelar: () -> Unit
) {
    // The gesture handler keeps zoom between 1 and 6, so the shorter side never shrinks below the
    // circle.
    var zoom by remember { mutableStateOf(1f) }
    // Offset of the image centre from the box centre, in screen pixels.
    var deslocamento by remember { mutableStateOf(Offset.Zero) }
    // Measured by onSizeChanged and zero until the first layout, which keeps diametro at zero and
    // the Canvas hidden.
    var tamanho by remember { mutableStateOf(IntSize.Zero) }

    BackHandler { aoCancelar() }

    val density = LocalDensity.current
    val bitmapTela = remember(original) { original.asImageBitmap() }
    // The circle diameter is 78% of the box's shorter side; for example, a 1000×1400 box gives 780
    // px.
    val diametro = remember(tamanho) {
        with(density) {
            ((minOf(tamanho.width, tamanho.height)).toFloat() * 0.78f)
        }
    }
    // Example: a 1560×2000 bitmap with a 780 px circle gives 0.5, so at zoom 1 the 1560 px side
    // exactly spans the circle. Before layout it falls back to 1.
    val escalaBase = remember(diametro, original) {
        if (diametro <= 0f) 1f else diametro / minOf(original.width, original.height).toFloat()
    }

    // Mantém a imagem cobrindo todo o círculo depois de mover ou aproximar.
    fun limitar() {
        // The margin is how far the scaled image reaches past the circle on each side. For
        // example, width 1560 at scale 0.5 and zoom 2 is 1560 px on screen, leaving (1560−780)/2 =
        // 390, so x is clamped to ±390. A negative margin is raised to 0 so the range stays valid.
        val escala = escalaBase * zoom
        val margemX = ((original.width * escala) - diametro) / 2f
        val margemY = ((original.height * escala) - diametro) / 2f
        deslocamento = Offset(
            deslocamento.x.coerceIn(-margemX.coerceAtLeast(0f), margemX.coerceAtLeast(0f)),
            deslocamento.y.coerceIn(-margemY.coerceAtLeast(0f), margemY.coerceAtLeast(0f))
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Enquadre a foto",
            modifier = Modifier.padding(top = 20.dp),
            style = Tipo.titulo.copy(fontSize = 18.sp)
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Arraste para mover, belisque para aproximar.",
            modifier = Modifier.padding(horizontal = 30.dp),
            textAlign = TextAlign.Center,
            style = Tipo.apoio
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .onSizeChanged { tamanho = it }
                .pointerInput(original, diametro) {
                    // Pan and zoom are applied in one callback and clamped at once. Keying on
                    // diametro restarts the detector after a layout change, so limitar sees the
                    // current diameter.
                    detectTransformGestures { _, pan, zoomGesto, _ ->
                        zoom = (zoom * zoomGesto).coerceIn(1f, 6f)
                        deslocamento += pan
                        limitar()
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            if (diametro > 0f) {
                Canvas(Modifier.fillMaxSize()) {
                    val centro = Offset(size.width / 2f, size.height / 2f)
                    val escala = zoom * escalaBase
                    val larguraImagem = original.width * escala
                    val alturaImagem = original.height * escala
                    // These are the top-left corner coordinates that place the image centre at the
                    // box centre plus the offset.
                    val esquerda = centro.x + deslocamento.x - larguraImagem / 2f
                    val topo = centro.y + deslocamento.y - alturaImagem / 2f
                    translate(left = esquerda, top = topo) {
                        // Scaling about the origin inside the translation keeps the image's corner
                        // at (esquerda, topo).
                        scale(scaleX = escala, scaleY = escala, pivot = Offset.Zero) {
                            drawImage(bitmapTela)
                        }
                    }

                    val raio = diametro / 2f
                    // The dimming is drawn after the image so it sits above it, and the outline is
                    // drawn after the dimming.
                    escurecerForaDoCirculo(centro, raio)
                    drawCircle(
                        color = Cores.acento,
                        radius = raio,
                        center = centro,
                        style = Stroke(width = 2.dp.toPx())
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 26.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            BotaoVazado(
                texto = "Cancelar",
                aoTocar = aoCancelar,
                modifier = Modifier.weight(1f)
            )
            BotaoSolido(
                texto = "Usar foto",
                aoTocar = {
                    val bytes = recortar(original, diametro, escalaBase * zoom, deslocamento)
                    if (bytes != null) aoConfirmar(bytes)
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

private fun DrawScope.escurecerForaDoCirculo(centro: Offset, raio: Float) {
    // An offscreen layer makes BlendMode.Clear cut a hole only in the dark overlay; drawn straight
    // onto the canvas, it would also clear the photo beneath.
    drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint())
    drawRect(color = Color.Black.copy(alpha = 0.66f), size = size)
    drawCircle(color = Color.Black, radius = raio, center = centro, blendMode = BlendMode.Clear)
    drawContext.canvas.restore()
}

private fun recortar(
    original: Bitmap,
    diametro: Float,
    escala: Float,
    deslocamento: Offset
): ByteArray? {
    // Converts the circle diameter into bitmap pixels; for example, 780 px at scale 1.0 covers 780
    // source pixels.
    val tamanhoNaImagem = diametro / escala
    return try {
        val lado = tamanhoNaImagem.coerceAtMost(minOf(original.width, original.height).toFloat())
        // Dividing the screen offset by the scale gives the shift in bitmap pixels, and moving the
        // image right moves the window left. Continuing the example with width 1560 and offset
        // 200: 780 − 200 − 390 = 190. The result is clamped so the window stays inside the bitmap.
        val esquerda = ((original.width / 2f) - (deslocamento.x / escala) - lado / 2f)
            .coerceIn(0f, (original.width - lado).coerceAtLeast(0f))
        val topo = ((original.height / 2f) - (deslocamento.y / escala) - lado / 2f)
            .coerceIn(0f, (original.height - lado).coerceAtLeast(0f))
        // Coordinates are truncated to whole pixels, and the side is at least 1 so createBitmap
        // never gets a zero size.
        val recorte = Bitmap.createBitmap(
            original,
            esquerda.toInt(),
            topo.toInt(),
            lado.toInt().coerceAtLeast(1),
            lado.toInt().coerceAtLeast(1)
        )
        // Filtering smooths the crop whether it is enlarged or shrunk to LADO_FINAL.
        val reduzido = Bitmap.createScaledBitmap(recorte, LADO_FINAL, LADO_FINAL, true)
        ByteArrayOutputStream().use { saida ->
            reduzido.compress(Bitmap.CompressFormat.JPEG, 85, saida)
            saida.toByteArray()
        }
    } catch (e: Exception) {
        // Any exception from cropping, scaling or compressing yields null.
        null
    }
}
