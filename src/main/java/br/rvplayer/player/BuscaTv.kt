/*
 * Builds the TV search screen, with an on-screen keyboard, a search bar and suggestions on the
 * left and result rows on the right. Key presses, suggestion picks and pending dictated text all
 * write into one saved query string, busca. An effect keyed on that string and on the catalogue
 * lists turns it into terms, waits briefly, then runs buscarTitulos off the main thread to fill
 * resultado. BarraDaBusca draws the query with a blinking cursor. NomeDaCategoria and ItemCapaTv
 * render each non-empty result group as a row of covers.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Teclado da busca na TV: seis filas de seis teclas, mais uma fila com
// espaço, apagar e limpar.
private val TECLAS_DA_BUSCA = listOf("abcdef", "ghijkl", "mnopqr", "stuvwx", "yz1234", "567890")
/**
 * Key side length, also used to size the keyboard column: 6 keys * 34dp + 5 gaps * 4dp = 224dp.
 */
private val TECLA_DA_BUSCA = 34.dp
private val VAO_DA_BUSCA = 4.dp
private val LETRA_DA_BUSCA = 15.sp

@Composable
fun BuscaTv(catalogo: EstadoCatalogo, acoes: AcoesTv, aoMicrofone: (() -> Unit)?, conta: Conta? = null) {
    // Saved across recreation, so the query survives while resultado is rebuilt from it by the
    // search effect.
    var busca by rememberSaveable { mutableStateOf("") }

    // Texto ditado pendente cai no campo da busca.
    val pendente = TextoParaABusca.pendente
    // Keyed on the value read during composition, so new dictated text restarts the effect.
    // Clearing pendente to null keeps the same text from being applied again. The null key that
    // follows restarts the effect, which then does nothing.
    LaunchedEffect(pendente) {
        TextoParaABusca.pendente?.let {
            busca = it
            TextoParaABusca.pendente = null
        }
    }

    // Not saveable: after recreation the search effect recomputes it from the saved query.
    var resultado by remember { mutableStateOf(ResultadoDaBusca()) }
    // Any change to the query or to a catalogue list cancels the running coroutine and starts
    // over. The delay therefore acts as a debounce: typing "a" then "b" within 120 ms drops the
    // search for "a".
    LaunchedEffect(busca, catalogo.filmes, catalogo.series, catalogo.canais) {
        val termos = termosDaBusca(busca)
        // No terms means an empty result right away, with no delay, so clearing the query clears
        // the results at once.
        if (termos.isEmpty()) {
            resultado = ResultadoDaBusca()
            return@LaunchedEffect
        }
        // Espera um pouco entre as teclas antes de buscar.
        delay(120)
        // Filtering runs on the Default dispatcher. The assignment happens back in the effect's
        // context once it finishes.
        resultado = withContext(Dispatchers.Default) { buscarTitulos(catalogo, termos) }
    }

        // Campo de busca (com microfone à direita) por cima das filas de teclas.
        Row(
            Modifier
                .fillMaxSize()
                .padding(top = 32.dp, start = RECUO_DAS_FILEIRAS_TV + MARGEM_DA_FILEIRA_TV),
        ) {
            // Teclado — coluna estreita à esquerda (6 teclas de largura).
            Column(
                Modifier
                    .width(TECLA_DA_BUSCA * 6 + VAO_DA_BUSCA * 5)
                    .fillMaxHeight(),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(42.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    BarraDaBusca(busca, Modifier.weight(1f))
                    // The mic shows only when a handler exists and the query is empty. It fades
                    // and scales from 0.7 as the first character is typed.
                    AnimatedVisibility(
                        visible = aoMicrofone != null && busca.isEmpty(),
                        enter = fadeIn(Movimento.entrada()) + scaleIn(Movimento.entrada(), 0.7f),
                        exit = fadeOut(Movimento.saida()) + scaleOut(Movimento.saida(), 0.7f),
                    ) {
                        Row {
                            Spacer(Modifier.width(8.dp))
                            // The label is empty because the icon is the content. The safe call
                            // guards the nullable handler even though visibility already checks
                            // it.
                            BotaoTv("", { aoMicrofone?.invoke() }, conteudo = { IconeMicrofone(cor = Cores.acento) })
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Only the first key ("a", at row 0, column 0) gets the initial-focus and
                // area-entry modifiers, so focus starts there.
                TECLAS_DA_BUSCA.forEachIndexed { i, fila ->
                    Row(horizontalArrangement = Arrangement.spacedBy(VAO_DA_BUSCA)) {
                        // Each key appends its single character, so the keyboard can type only
                        // lowercase letters and digits.
                        fila.forEachIndexed { j, letra ->
                            Tecla(
                                letra.toString(),
                                if (i == 0 && j == 0) Modifier.focoInicialTv().entradaDaAreaTv() else Modifier,
                                largura = TECLA_DA_BUSCA,
                                altura = TECLA_DA_BUSCA,
                                tamanhoFonte = LETRA_DA_BUSCA,
                            ) { busca += letra }
                        }
                    }
                    // Added after every row, including the last, so the word keys keep the same
                    // gap.
                    Spacer(Modifier.height(VAO_DA_BUSCA))
                }
                // Teclas de palavra abaixo das filas.
                Row(horizontalArrangement = Arrangement.spacedBy(VAO_DA_BUSCA)) {
                    // Each word key is two keys plus one gap wide (72dp), so three of them with
                    // two gaps fill the 224dp column. A space is added only after text that does
                    // not already end in one, which blocks leading and double spaces.
                    Tecla("espaço", largura = TECLA_DA_BUSCA * 2 + VAO_DA_BUSCA, altura = TECLA_DA_BUSCA, tamanhoFonte = 13.sp) {
                        if (busca.isNotEmpty() && !busca.endsWith(' ')) busca += " "
                    }
                    // dropLast(1) on an empty string returns an empty string, so backspace on an
                    // empty query changes nothing.
                    Tecla("⌫", largura = TECLA_DA_BUSCA * 2 + VAO_DA_BUSCA, altura = TECLA_DA_BUSCA, tamanhoFonte = LETRA_DA_BUSCA) { busca = busca.dropLast(1) }
                    // Also brings the mic button back, since it only shows while the query is
                    // empty.
                    Tecla("limpar", largura = TECLA_DA_BUSCA * 2 + VAO_DA_BUSCA, altura = TECLA_DA_BUSCA, tamanhoFonte = 13.sp) { busca = "" }
                }
                // Sugestões debaixo do teclado.
                if (resultado.sugestoes.isNotEmpty()) {
                        Spacer(Modifier.height(16.dp))
                        Text("SUGESTÕES", style = Tipo.miudo.copy(fontSize = 11.sp, letterSpacing = 1.2.sp))
                        Spacer(Modifier.height(6.dp))
                        // weight(1f) lets the list take whatever height remains below the
                        // keyboard. Picking a suggestion replaces the whole query rather than
                        // appending to it.
                        LazyColumn(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            items(resultado.sugestoes, key = { it }) { sugestao ->
                                Tecla(sugestao, largura = TECLA_DA_BUSCA, tamanhoFonte = LETRA_DA_BUSCA) { busca = sugestao }
                            }
                        }
                }
            }
            Spacer(Modifier.width(24.dp))
            // Resultados em três fileiras — filmes, séries, canais. Com a busca
            // vazia ou sem resultado, só uma mensagem.
            val vazio = resultado.filmes.isEmpty() && resultado.series.isEmpty() && resultado.canais.isEmpty()
            // A query of only spaces counts as blank here. Until the delayed search ends, the
            // previous resultado still decides between the message and the rows.
            if (busca.isBlank() || vazio) Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(top = 70.dp, end = 48.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The no-results message shows the query trimmed of surrounding spaces.
                Text(
                    if (busca.isBlank()) "Digite para buscar filmes, séries e canais."
                    else "Nada com \"${busca.trim()}\".",
                    style = Tipo.apoio.copy(fontSize = 17.sp),
                )
            } else {
                LazyColumn(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentPadding = PaddingValues(top = 50.dp, bottom = 48.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Groups appear in a fixed order: films, series, channels. Empty groups are
                    // skipped, and the group title serves as the item key.
                    for ((titulo, itens) in listOf(
                        "Filmes" to resultado.filmes,
                        "Séries" to resultado.series,
                        "Canais" to resultado.canais,
                    )) {
                        if (itens.isNotEmpty()) item(key = titulo) { NomeDaCategoria(titulo, itens, acoes, conta) }
                    }
                }
            }
        }
    }

@Composable
private fun BarraDaBusca(busca: String, modificador: Modifier) {
        // Starts lit so the cursor is visible on first draw.
        var piscando by remember { mutableStateOf(true) }
        // Cursor piscando; volta aceso a cada tecla.
        LaunchedEffect(busca) { piscando = true; while (true) { delay(530); piscando = !piscando } }
        Row(
            modificador
                .height(38.dp)
                .clip(RoundedCornerShape(19.dp))
                .background(Color.White.copy(alpha = 0.08f))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconeLupa(Modifier.size(18.dp), Cores.fraco)
            Spacer(Modifier.width(10.dp))
            // An empty query shows the placeholder and no cursor.
            if (busca.isEmpty()) {
                Text("Buscar", style = Tipo.corpo.copy(fontSize = 16.sp, color = Cores.apagado))
            } else {
                // StartEllipsis cuts the beginning of a long query, keeping the end next to the
                // cursor visible.
                Text(
                    busca,
                    Modifier.weight(1f),
                    style = Tipo.corpo.copy(fontSize = 16.sp, fontWeight = FontWeight.Medium),
                    maxLines = 1,
                    overflow = TextOverflow.StartEllipsis,
                )
                // When off, the cursor is drawn transparent rather than removed, so the text does
                // not shift on each blink.
                Box(Modifier.width(2.dp).height(20.dp).background(if (piscando) Cores.acento else Color.Transparent))
            }
        }
    }

/** Fileira de resultados da busca; o título leva a quantidade de cartões. */
@Composable
private fun NomeDaCategoria(titulo: String, itens: List<Cartao>, acoes: AcoesTv, conta: Conta?) {
            // For example, three films give the row title "Filmes (3)".
            val rotulo = "$titulo (${itens.size})"
            FileiraTv(rotulo) {
                // Items are keyed by each card's chave. The whole list and the index are passed
                // on, and ItemCapaTv reads its own card.
                items(itens.size, key = { itens[it].chave }) { indice -> ItemCapaTv(itens, acoes, conta, indice) }
            }
}

/** Item da lista de resultados da busca; canais ao vivo têm capa mais larga. */
@Composable
private fun ItemCapaTv(itens: List<Cartao>, acoes: AcoesTv, conta: Conta?, indice: Int) {
    val cartao = itens[indice]
    // Cards of type "live" get a wider cover (170dp instead of 104dp). A tap opens the channel
    // instead of the card, and a long press shows channel details instead of the quick menu. Play
    // calls assistir in both cases.
    val ehLive = cartao.tipo == "live"
    // The focus key adds the "busca:" prefix, so it is never the bare chave.
    CapaTv(
        cartao,
        largura = if (ehLive) 170.dp else 104.dp,
        aoTocar = { if (ehLive) acoes.abrirCanal(cartao) else acoes.abrirCartao(cartao) },
        aoSegurar = { if (ehLive) acoes.detalharCanal(cartao) else acoes.menuRapido(cartao) },
        aoPlay = { acoes.assistir(cartao) },
        aoFocar = {},
        chave = "busca:${cartao.chave}",
        conta = conta,
    )
}
