package br.rvplayer.player

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * O link que o QR guarda.
 *
 *   Parâmetros: `c` = código, `k` = chave (quando houver), `m` = modo (omitido = "entrar").
 *   Forma: rvplayer://parear?c=CODIGO&k=CHAVE&m=MODO
 */
@JvmOverloads
fun linkDoCodigo(codigo: String, chave: String? = null, modo: String = "entrar"): String = buildString {
    append("rvplayer://parear?c=").append(codigo)
    if (chave != null) append("&k=").append(chave)
    if (modo != "entrar") append("&m=").append(modo)
}

/**
 * Desenha o QR como matriz de módulos. `true` é tinta. `null` se a geração do QR falhar.
 */
fun matrizDoQr(conteudo: String, lado: Int = 256): Array<BooleanArray>? =
    runCatching {
        // Margin 0 drops the quiet zone, and any encoder exception becomes null through
        // runCatching.
        val matriz = QRCodeWriter().encode(
            conteudo, BarcodeFormat.QR_CODE, lado, lado,
            mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 0,
            ),
        )
        // BitMatrix is read as [x, y], so the result is indexed [y][x] by row.
        Array(matriz.height) { y -> BooleanArray(matriz.width) { x -> matriz[x, y] } }
    }.getOrNull()
