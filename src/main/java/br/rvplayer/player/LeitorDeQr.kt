/*
 * Shows a full-screen QR scanner. It asks for camera permission, and once that is granted it binds
 * a CameraX preview and an image analyzer to the lifecycle, with an overlay that dims everything
 * except a square scanning area. Each analyzed frame has its luminance plane passed through ZXing,
 * first as it is and then inverted. The first text decoded goes to aoLer on the main thread, and
 * later reads are dropped. When the camera view leaves composition, the camera is unbound and the
 * analysis executor is shut down.
 */
package br.rvplayer.player

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tela de leitura de QR pela câmera: pede a permissão da câmera, mostra a
 * prévia com a moldura e repassa o texto lido para `aoLer`.
 */
@Composable
fun LeitorDeQr(
    titulo: String,
    apoio: String,
    aoLer: (String) -> Unit,
    aoFechar: () -> Unit,
) {
    val contexto = LocalContext.current
    // Starts from the current grant state, so the request below is skipped when the camera is
    // already allowed.
    var temPermissao by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(contexto, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Set only by the launcher callback, so it stays false until the user answers; this lets the
    // text tell waiting apart from refusal.
    var permissaoNegada by remember { mutableStateOf(false) }
    val pedirPermissao = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { concedida ->
        temPermissao = concedida
        permissaoNegada = !concedida
    }
    // Keyed on Unit, so it runs once per entry into composition and asks only when permission is
    // missing; a refusal is not asked again while the screen stays composed.
    LaunchedEffect(Unit) {
        if (!temPermissao) pedirPermissao.launch(Manifest.permission.CAMERA)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The camera and overlay are composed only after the grant; until then only the black
        // background, the texts and the close button show.
        if (temPermissao) {
            CameraDeQr(
                aoLer = aoLer,
                modifier = Modifier.fillMaxSize()
            )
            MolduraDoQr()
        }

        Column(
            Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(horizontal = 26.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                titulo,
                style = Tipo.titulo.copy(color = Color.White, fontSize = 18.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // The message is chosen in order: refusal first, then waiting, and apoio only once the
            // camera is allowed.
            Text(
                if (permissaoNegada)
                    "Sem acesso à câmera. Dá pra digitar o código na tela anterior."
                else if (!temPermissao)
                    "Esperando a permissão da câmera."
                else
                    apoio,
                style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.75f)),
                textAlign = TextAlign.Center,
            )
        }

        // Botão fechar.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 40.dp)
        ) {
            // With indication null no ripple is drawn, so the circular background is the only
            // visual for the button.
            val fonte = remember { MutableInteractionSource() }
            Box(
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.14f))
                    .focoTv()
                    .clickable(
                        interactionSource = fonte,
                        indication = null,
                        onClick = aoFechar
                    ),
                contentAlignment = Alignment.Center
            ) {
                IconeFechar(Modifier.size(20.dp), Color.White)
            }
        }
    }
}

/**
 * Moldura desenhada por cima da câmera: escurece tudo fora da área de
 * leitura e marca os cantos dela com o acento do App.
 */
@Composable
private fun MolduraDoQr() {
    // The offscreen layer makes BlendMode.Clear erase only this canvas's own dimming, so the
    // camera shows through the hole instead of the clear reaching the layers underneath.
    Canvas(
        Modifier
            .fillMaxSize()
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    ) {
        // For a 1080×1920 canvas, minDimension is 1080, the side is 734.4, x0 is 172.8 and y0 is
        // 592.8, which centres the square.
        val areaLado = size.minDimension * 0.68f
        val x0 = (size.width - areaLado) / 2f
        val y0 = (size.height - areaLado) / 2f
        val raio = 22.dp.toPx()
        // Escurece tudo (exceto a área de leitura).
        drawRect(Color.Black.copy(alpha = 0.62f))
        // Clears the dimmed pixels inside the rounded square, so the preview stays fully visible
        // in the scanning area.
        drawRoundRect(
            color = Color.Transparent,
            topLeft = Offset(x0, y0),
            size = Size(areaLado, areaLado),
            cornerRadius = CornerRadius(raio, raio),
            blendMode = BlendMode.Clear
        )
        // Cantos em acento (tipo scanner).
        val comprimento = areaLado * 0.16f
        val espessura = 3.dp.toPx()
        // Only the width of this stroke is used; each line passes its own cap.
        val stroke = Stroke(width = espessura, cap = StrokeCap.Round)
        val acento = Cores.acento
        // Eight segments, two per corner, each running comprimento along one edge from the corner;
        // the third value of each Triple is ignored by the loop.
        val cantos = listOf(
            Triple(Offset(x0, y0 + comprimento), Offset(x0, y0), 1f),
            Triple(Offset(x0, y0), Offset(x0 + comprimento, y0), 1f),
            Triple(Offset(x0 + areaLado - comprimento, y0), Offset(x0 + areaLado, y0), 1f),
            Triple(Offset(x0 + areaLado, y0), Offset(x0 + areaLado, y0 + comprimento), 1f),
            Triple(Offset(x0, y0 + areaLado - comprimento), Offset(x0, y0 + areaLado), 1f),
            Triple(Offset(x0, y0 + areaLado), Offset(x0 + comprimento, y0 + areaLado), 1f),
            Triple(Offset(x0 + areaLado - comprimento, y0 + areaLado), Offset(x0 + areaLado, y0 + areaLado), 1f),
            Triple(Offset(x0 + areaLado, y0 + areaLado - comprimento), Offset(x0 + areaLado, y0 + areaLado), 1f),
        )
        cantos.forEach { (a, b, _) ->
            drawLine(acento, a, b, strokeWidth = stroke.width, cap = StrokeCap.Round)
        }
    }
}

/**
 * Câmera + análise com ZXing em thread de fundo. Solta a câmera e encerra o
 * executor na saída.
 */
@Composable
private fun CameraDeQr(
    aoLer: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val contexto = LocalContext.current
    val dono: LifecycleOwner = LocalLifecycleOwner.current
    // Remembered so the same analysis thread survives recompositions; it is shut down in onDispose
    // below.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // Flips to true only once, so compareAndSet delivers a single result even if several frames
    // decode before the screen closes.
    val cedido = remember { AtomicBoolean(false) }
    // Set when the view leaves composition, so a provider listener that runs later binds nothing.
    val encerrado = remember { AtomicBoolean(false) }
    // The analyzer closure is built only once in factory, so it reads this holder to always call
    // the latest aoLer.
    val aoLerAtualizado = rememberUpdatedState(aoLer)
    // On dispose, waits for the process camera provider and unbinds every use case bound through
    // it, then stops the executor from taking new frames.
    DisposableEffect(contexto) {
        onDispose {
            encerrado.set(true)
            try {
                ProcessCameraProvider.getInstance(contexto).get().unbindAll()
            } catch (_: Throwable) {
                // Falha ao soltar a câmera é ignorada.
            }
            executor.shutdown()
        }
    }
    // factory builds the PreviewView once; the camera binding happens later, when the provider
    // future completes on the main executor.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            val preview = PreviewView(ctx)
            preview.scaleType = PreviewView.ScaleType.FILL_CENTER
            val futuro = ProcessCameraProvider.getInstance(ctx)
            futuro.addListener({
                // If the provider cannot be obtained, nothing is bound and the view stays empty.
                val provider = try { futuro.get() } catch (_: Throwable) { return@addListener }
                val superficie = Preview.Builder().build()
                superficie.setSurfaceProvider(preview.surfaceProvider)
                // KEEP_ONLY_LATEST drops frames that arrive while a decode is running, so the
                // scanner never works through a backlog of stale images.
                val analises = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                // Runs on the single background thread; lerQuadro closes every frame, which
                // CameraX needs before it delivers the next one.
                analises.setAnalyzer(executor) { imagem ->
                    val lido = lerQuadro(imagem)
                    // Posting through the view moves delivery to the main thread.
                    if (lido != null && cedido.compareAndSet(false, true)) {
                        // Só a primeira leitura é repassada, já na thread principal.
                        preview.post { aoLerAtualizado.value(lido) }
                    }
                }
                if (encerrado.get()) return@addListener
                try {
                    // Clears earlier bindings before binding, and bindToLifecycle ties the camera
                    // to dono so it stops and resumes with that lifecycle.
                    provider.unbindAll()
                    provider.bindToLifecycle(
                        dono,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        superficie,
                        analises
                    )
                } catch (_: Throwable) {
                    // Sem câmera disponível a prévia fica vazia; o erro é ignorado.
                }
            }, ContextCompat.getMainExecutor(ctx))
            preview
        }
    )
}

// Leitor do ZXing restrito a QR Code.
private val LEITOR = MultiFormatReader().apply {
    // Limits decoding to QR Code so no other formats are tried on each frame.
    setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
}

// Decodifica o plano Y do quadro; a largura usada é o `rowStride`, que pode
// ser maior que a largura da imagem.
private fun lerQuadro(imagem: ImageProxy): String? {
    return try {
        val plano = imagem.planes[0]
        // Uses the row stride as the width so each row in the array lines up with the buffer
        // layout. For example, a 640×480 frame with a stride of 704 gives 704×480 bytes, cropped
        // back to 640 wide below.
        val largura = plano.rowStride
        val altura = imagem.height
        val buffer = plano.buffer
        val tamanho = largura * altura
        val destino = ByteArray(tamanho)
        // The buffer may hold fewer bytes than stride × height, because the last row can lack
        // padding, so it copies at most what remains and leaves the rest zero.
        buffer.get(destino, 0, minOf(tamanho, buffer.remaining()))
        // Crops from the top-left corner to the real image width, so the padding bytes at the end
        // of each row are not read as pixels.
        val fonte = PlanarYUVLuminanceSource(
            destino,
            largura,
            altura,
            0,
            0,
            minOf(imagem.width, largura),
            altura,
            false
        )
        // Tenta também a imagem invertida (QR claro sobre fundo escuro).
        decodificar(fonte) ?: decodificar(fonte.invert())
    } catch (_: Exception) {
        // Quadro ilegível: fica para o próximo.
        null
    } finally {
        // Closing in finally releases the frame whether decoding succeeds, fails or throws;
        // without it analysis would stall.
        imagem.close()
    }
}

/**
 * Binarizes the luminance with HybridBinarizer and decodes with LEITOR; any failure, including no
 * QR in the frame, returns null.
 */
private fun decodificar(fonte: LuminanceSource): String? {
    return try {
        val mapa = BinaryBitmap(HybridBinarizer(fonte))
        // decodeWithState keeps the hints set on LEITOR, whereas plain decode would reset them and
        // try every format.
        LEITOR.decodeWithState(mapa).text
    } catch (_: Exception) {
        null
    } finally {
        // O MultiFormatReader junta algum estado que precisa ser limpo a cada leitura.
        LEITOR.reset()
    }
}
