/*
 * Draws a TV on-screen keyboard: a display with the draft text and a cursor, a grid of character
 * keys, and two rows of control keys. All editing state lives in MutableState holders supplied by
 * the caller. Each key's handler replaces rascunho.value with the result of a RascunhoTv operation
 * (inserir, apagar, esquerda, direita, limpar), and recomposition then redraws Visor from the new
 * draft. The set and case toggles change which grid is shown and which characters its keys insert.
 * Confirm passes the current text to aoConfirmar, and Visor only reads the draft to draw it,
 * masking it for passwords.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/**
 * Corpo do teclado virtual da TV: visor, linhas de teclas e faixa de ações.
 * Foco inicial na tecla [primeira].
 */
@Composable
private fun TecladoTvContent(
    dica: String,
    senha: Boolean,
    limite: Int?,
    rascunho: MutableState<RascunhoTv>,
    revelada: MutableState<Boolean>,
    conjunto: MutableState<ConjuntoTv>,
    maiusculas: MutableState<Boolean>,
    primeira: FocusRequester,
    aoCancelar: () -> Unit,
    aoConfirmar: (String) -> Unit,
) {
    // The Unit key makes this run only once, after the first composition. By then the requester
    // has been attached to the first key of row 0 further down, so the focus request has a target.
    // Switching the character set later does not run it again.
    LaunchedEffect(Unit) { pedirFoco(primeira) }

    val texto = rascunho.value.texto
    // Masking applies only to password fields whose reveal toggle is off. For example, senha =
    // true and revelada = false gives mascarado = true.
    val mascarado = senha && !revelada.value

    Column(
        modifier =
            Modifier
                .clip(RoundedCornerShape(RAIO_TV))
                .background(Cores.superficie)
                .border(1.dp, Cores.linha, RoundedCornerShape(RAIO_TV))
                .padding(horizontal = 28.dp, vertical = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(dica, style = Tipo.apoio)
        Spacer(Modifier.height(8.dp))

        // Reading rascunho.value here subscribes this composable to the draft, so every edit
        // redraws the display.
        Visor(rascunho = rascunho.value, mascarado = mascarado, limite = limite)
        Spacer(Modifier.height(18.dp))

        // Linhas do grid atual.
        val linhas =
            when (conjunto.value) {
                ConjuntoTv.LETRAS -> LETRAS
                ConjuntoTv.SIMBOLOS -> SIMBOLOS
                ConjuntoTv.ACENTOS -> ACENTOS
            }
        // Each grid row is followed by a VAO spacer, which keeps the vertical gap equal to the
        // horizontal gap between keys.
        linhas.forEachIndexed { ordemLinha, linha ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(VAO),
                verticalAlignment = Alignment.Top,
            ) {
                linha.forEachIndexed { ordemColuna, caractere ->
                    val saida =
                        if (conjunto.value == ConjuntoTv.SIMBOLOS || !maiusculas.value) {
                            caractere
                        } else {
                            caractere.uppercaseChar()
                        }
                    Tecla(
                        texto = saida.toString(),
                        modifier =
                            limiteDaLinha(
                                Modifier,
                                primeiro = ordemColuna == 0,
                                ultimo = ordemColuna == linha.lastIndex,
                            ).then(
                                if (ordemLinha == 0 && ordemColuna == 0) Modifier.focusRequester(primeira) else Modifier,
                            ),
                        aoSelecionar = remember(saida, limite) { { rascunho.value = rascunho.value.inserir(saida, limite) } },
                    )
                }
            }
            Spacer(Modifier.height(VAO))
        }

        // Linha de controles do teclado.
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(VAO),
            verticalAlignment = Alignment.Top,
        ) {
            Tecla(
                texto = "⇧ Aa",
                modifier = limiteDaLinha(Modifier, primeiro = true),
                largura = 96.dp,
                ativa = maiusculas.value,
                aoSelecionar = remember { { maiusculas.value = !maiusculas.value } },
            )
            // Pressing the key of the active set returns to LETRAS, and pressing it from any other
            // set switches to SIMBOLOS. From ACENTOS, this key goes straight to SIMBOLOS.
            Tecla(
                texto = "&?!",
                largura = 82.dp,
                ativa = conjunto.value == ConjuntoTv.SIMBOLOS,
                aoSelecionar = remember { { conjunto.value = if (conjunto.value == ConjuntoTv.SIMBOLOS) ConjuntoTv.LETRAS else ConjuntoTv.SIMBOLOS } },
            )
            // Same toggle rule as the symbols key, with ACENTOS as the target set.
            Tecla(
                texto = "áé",
                largura = 82.dp,
                ativa = conjunto.value == ConjuntoTv.ACENTOS,
                aoSelecionar = remember { { conjunto.value = if (conjunto.value == ConjuntoTv.ACENTOS) ConjuntoTv.LETRAS else ConjuntoTv.ACENTOS } },
            )
            // The space goes through inserir like any other character, so limite caps it too.
            Tecla(
                texto = "Espaço",
                largura = 150.dp,
                aoSelecionar = remember(limite) { { rascunho.value = rascunho.value.inserir(' ', limite) } },
            )
            Tecla(
                texto = "⌫ Apagar",
                modifier = limiteDaLinha(Modifier, ultimo = true),
                largura = 138.dp,
                aoSelecionar = remember { { rascunho.value = rascunho.value.apagar() } },
            )
        }

        Spacer(Modifier.height(VAO))

        Row(
            horizontalArrangement = Arrangement.spacedBy(VAO),
            verticalAlignment = Alignment.Top,
        ) {
            // Setas movem o cursor dentro do texto.
            Tecla(
                texto = "◀",
                modifier = limiteDaLinha(Modifier, primeiro = true),
                largura = 60.dp,
                aoSelecionar = remember { { rascunho.value = rascunho.value.esquerda() } },
            )
            Tecla(
                texto = "▶",
                largura = 60.dp,
                aoSelecionar = remember { { rascunho.value = rascunho.value.direita() } },
            )
            Tecla(
                texto = "Limpar",
                largura = 106.dp,
                aoSelecionar = remember { { rascunho.value = rascunho.value.limpar() } },
            )
            // The reveal toggle exists only for password fields and flips revelada, which feeds
            // mascarado on the next composition.
            if (senha) {
                Tecla(
                    texto = if (revelada.value) "Ocultar" else "Mostrar",
                    largura = 116.dp,
                    aoSelecionar = remember { { revelada.value = !revelada.value } },
                )
            }
            Tecla(
                texto = "Cancelar",
                largura = 122.dp,
                aoSelecionar = remember(aoCancelar) { { aoCancelar() } },
            )
            // texto is a snapshot read during composition, so the lambda is keyed on it. Without
            // that key, Confirmar would send the text as it was when the lambda was first
            // remembered.
            Tecla(
                texto = "Confirmar",
                modifier = limiteDaLinha(Modifier, ultimo = true),
                largura = 138.dp,
                destaque = true,
                aoSelecionar = remember(aoConfirmar, texto) { { aoConfirmar(texto) } },
            )
        }
    }
}

/** Visor: caixa fina sobre uma linha, com cursor. */
@Composable
fun Visor(
    rascunho: RascunhoTv,
    mascarado: Boolean,
    limite: Int?,
) {
    val texto = rascunho.texto
    // The display has a fixed width of 720 dp, and text longer than that scrolls instead of
    // widening the keyboard.
    Box(
        modifier = Modifier.width(720.dp).padding(horizontal = 4.dp),
    ) {
        Column {
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .border(1.dp, Cores.linha, RoundedCornerShape(4.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Texto longo rola na horizontal.
                Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty draft draws only the cursor bar, so the cursor stays visible with
                    // nothing typed.
                    if (texto.isEmpty()) {
                        Spacer(
                            Modifier
                                .size(width = 1.dp, height = 24.dp)
                                .background(CorCursor.copy(alpha = 0.9f)),
                        )
                    } else {
                        val glifo = "·"
                        // Masking swaps each character for one glyph and keeps the length, so
                        // rascunho.cursor indexes exibido exactly as it indexes texto. For
                        // example, "abc" with the cursor at 1 shows "·", then the cursor, then
                        // "··".
                        val exibido = if (mascarado) glifo.repeat(texto.length) else texto
                        val cursor = CorCursor.copy(alpha = 0.9f)
                        // The text is split at rascunho.cursor, with the cursor bar drawn between
                        // the two parts. substring requires the cursor to lie within
                        // 0..texto.length.
                        Text(
                            text = exibido.substring(0, rascunho.cursor),
                            style = Tipo.item.copy(color = Cores.texto),
                        )
                        Spacer(
                            Modifier
                                .size(width = 1.dp, height = 24.dp)
                                .background(cursor),
                        )
                        Text(
                            text = exibido.substring(rascunho.cursor),
                            style = Tipo.item.copy(color = Cores.texto),
                        )
                    }
                }
                // The counter appears only for a positive limit, so a null or 0 limit shows none.
                // For example, "abc" with limite 10 shows "3 / 10".
                if (limite != null && limite > 0) {
                    // Contador de caracteres.
                    Text(
                        text = "${texto.length} / $limite",
                        style = Tipo.meta,
                    )
                }
            }
            // Linha sob o visor.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Cores.linha.copy(alpha = 0.7f)),
            )
        }
    }
}
