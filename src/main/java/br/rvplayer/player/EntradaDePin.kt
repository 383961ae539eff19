/*
 * Collects a four-digit PIN from an on-screen keypad or a hardware keyboard and hands each
 * complete entry to the caller, keeping no copy. Taps and key presses both go through the local
 * digitar function, which appends to the digitos state and clears it once the fourth digit
 * arrives. The row of boxes reads digitos to fill each box and reads the error flag to colour the
 * borders. A change in tremor clears the digits and plays a keyframe shake through the shared
 * Animatable offset.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Entrada de PIN de 4 dígitos com teclado próprio na tela.
 *
 * O PIN não mora aqui: o chamador recebe os 4 dígitos em [aoCompletar] e é ele quem confronta com o
 * que está guardado.
 *
 * Também aceita os dígitos de um teclado físico (0–9, inclusive do teclado numérico) e
 * Backspace/Delete para apagar.
 *
 * @param erro   mensagem mostrada abaixo das caixinhas; com ela, as caixinhas vazias ficam com a borda de erro.
 * @param tremor a cada mudança para um valor diferente de zero, limpa os dígitos e sacode as caixinhas.
 */
@Composable
fun EntradaDePin(
    titulo: String,
    subtitulo: String?,
    erro: String?,
    tremor: Int,
    aoCompletar: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds between zero and three digits while typing, because it is emptied the moment the
    // fourth digit arrives.
    var digitos by remember { mutableStateOf("") }
    // Horizontal offset of the box row, in dp. It starts at 0 and every shake ends back at 0.
    val deslocamento = remember { Animatable(0f) }

    // Sacode as caixinhas de um lado para o outro, a menos que o movimento esteja reduzido.
    LaunchedEffect(tremor) {
        // Zero is skipped, so the first composition never clears anything. Sending the same
        // nonzero value again does not restart the effect, because the key has not changed; the
        // caller must pass a new value for each rejection.
        if (tremor == 0) return@LaunchedEffect
        digitos = ""
        // The digits are already cleared at this point, so reduced motion removes only the shake,
        // not the reset.
        if (Movimento.reduzido) return@LaunchedEffect
        deslocamento.animateTo(
            targetValue = 0f,
            animationSpec = keyframes {
                // The shake starts at the current offset, swings -14, 12, -9, 6 and -3 dp at 50,
                // 110, 170, 230 and 290 ms, and settles at the 0f target at 360 ms.
                durationMillis = 360
                -14f at 50
                12f at 110
                -9f at 170
                6f at 230
                -3f at 290
            },
        )
    }

    fun digitar(caractere: Char) {
        // Stops input past four digits. In practice the field is already empty after the fourth
        // digit, so this only guards the limit.
        if (digitos.length >= 4) return
        digitos += caractere
        if (digitos.length == 4) {
            // The full value is copied before clearing, so the callback receives all four digits
            // and the next attempt starts empty even if the caller never changes tremor.
            val completo = digitos
            digitos = ""
            aoCompletar(completo)
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Runs in the preview pass, before child elements see the key. Returning true
                // consumes the event; other keys return false and pass on. Only KeyDown counts, so
                // releasing a key adds nothing.
                val numero = numeroDaTecla(evento.key)
                when {
                    numero != null -> { digitar(numero); true }
                    // Calling dropLast on an empty string returns an empty string, so Backspace
                    // with no digits does nothing.
                    evento.key == Key.Backspace || evento.key == Key.Delete -> { digitos = digitos.dropLast(1); true }
                    else -> false
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(titulo, style = Tipo.titulo.copy(fontSize = 19.sp), textAlign = TextAlign.Center)
        if (subtitulo != null) {
            Spacer(Modifier.height(6.dp))
            Text(subtitulo, style = Tipo.miudo, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(22.dp))
        Row(
            modifier = Modifier
                .offset(x = deslocamento.value.dp)
                .semantics { contentDescription = "${digitos.length} de 4 dígitos" },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The error border shows only while no digit is typed, which is the state right after
            // a shake. Typing the first digit removes it from all boxes, even though the message
            // stays until erro changes.
            repeat(4) { indice -> CaixaDoPin(preenchida = indice < digitos.length, erro = erro != null && digitos.isEmpty()) }
        }

        // The fixed 30 dp height keeps the keypad from shifting when the error message appears or
        // disappears.
        Box(modifier = Modifier.height(30.dp), contentAlignment = Alignment.Center) {
            if (erro != null) Text(erro, style = Tipo.miudo.copy(color = Cores.erro))
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The keys are 56 dp when LocalEhTv is true and 68 dp otherwise.
            val tamanhoDaTecla = if (LocalEhTv.current) 56.dp else 68.dp
            val fileiras = listOf("123", "456", "789")
            fileiras.forEach { fileira ->
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                    // Each character of the row string serves as both the key label and the digit
                    // passed to digitar.
                    fileira.forEach { numero -> TeclaDoPin(numero.toString(), tamanhoDaTecla) { digitar(numero) } }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                Spacer(Modifier.size(tamanhoDaTecla)) // a de baixo à esquerda fica vazia
                TeclaDoPin("0", tamanhoDaTecla) { digitar('0') }
                // Clears the last digit, the same as Backspace or Delete on a keyboard.
                TeclaDoPin("Apagar", tamanhoDaTecla, destaque = true) { digitos = digitos.dropLast(1) }
            }
        }
    }
}

/**
 * Maps the top-row digit keys and the numeric keypad keys to the same character. Any other key
 * gives null, so the caller leaves that event unhandled.
 */
private fun numeroDaTecla(tecla: Key): Char? = when (tecla) {
    Key.Zero, Key.NumPad0 -> '0'
    Key.One, Key.NumPad1 -> '1'
    Key.Two, Key.NumPad2 -> '2'
    Key.Three, Key.NumPad3 -> '3'
    Key.Four, Key.NumPad4 -> '4'
    Key.Five, Key.NumPad5 -> '5'
    Key.Six, Key.NumPad6 -> '6'
    Key.Seven, Key.NumPad7 -> '7'
    Key.Eight, Key.NumPad8 -> '8'
    Key.Nine, Key.NumPad9 -> '9'
    else -> null
}

@Composable
private fun CaixaDoPin(preenchida: Boolean, erro: Boolean) {
    // The error colour takes priority over the filled colour. Because the caller sets erro only
    // when no digit is typed, the two cannot occur together there.
    val borda by animateColorAsState(
        targetValue = when {
            erro -> Cores.erro
            preenchida -> Cores.acento
            else -> Cores.linha2
        },
        animationSpec = Movimento.resposta(),
        label = "bordaPin",
    )
    // O ponto cresce a partir do centro quando a caixa é preenchida.
    val pontoEscala by animateFloatAsState(
        targetValue = if (preenchida) 1f else 0f,
        animationSpec = Movimento.resposta(),
        label = "pontoPin",
    )
    Box(
        modifier = Modifier
            .size(width = 48.dp, height = 56.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.superficie)
            .border(1.5.dp, borda, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A 12 dp dot scaled between 0 and 1 by pontoEscala, so an empty box shows nothing.
        Box(
            modifier = Modifier
                .size(12.dp)
                .scale(pontoEscala)
                .clip(CircleShape)
                .background(Cores.texto),
        )
    }
}

/**
 * Tecla do teclado numérico; encolhe um pouco ao ser pressionada.
 */
@Composable
private fun TeclaDoPin(texto: String, tamanho: Dp, destaque: Boolean = false, aoClicar: () -> Unit) {
    // The same interaction source feeds clickable and the pressed state, so the scale follows the
    // real press. Because indication is null, this shrink is the only visual feedback on touch.
    val fonte = remember { MutableInteractionSource() }
    val pressionada by fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionada) 0.90f else 1f,
        animationSpec = Movimento.toque(),
        label = "teclaPin",
    )
    Box(
        modifier = Modifier
            .size(tamanho)
            .scale(escala)
            .clip(CircleShape)
            .background(if (destaque) Color.Transparent else Cores.superficie)
            .focoTv(forma = CircleShape)
            .clickable(interactionSource = fonte, indication = null, onClick = aoClicar),
        contentAlignment = Alignment.Center,
    ) {
        // The highlighted key uses the small style so its word label fits. Digit keys use a 22 sp
        // medium title.
        Text(
            text = texto,
            style = if (destaque) Tipo.miudo else Tipo.titulo.copy(fontSize = 22.sp, fontWeight = FontWeight.Medium),
        )
    }
}
