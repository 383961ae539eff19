/*
 * Draws the room queue as a Compose panel, plus the notice shown when a video ends with a next
 * item waiting. The stateless PainelDaFila takes the list and callbacks and builds one LinhaDaFila
 * per item. The overload bound to the room reads fila and dono from EstadoSala and turns each
 * gesture into a SyncClient request, so the list changes only when new room state arrives.
 * Controls to clear, reorder, play and remove appear only when souDono is true, while anyone can
 * vote. Each vote choice is kept per item id in the file-level votosLocais map, and BotaoDaFila
 * gives every row action the same round, TV-focusable target.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Painel da fila: lista numerada com os votos de cada item. Quem criou a sala
 * pode tocar, reordenar, remover e limpar; os demais só votam.
 */
@Composable
fun PainelDaFila(
    fila: List<ItemDaFila>,
    souDono: Boolean,
    aoTocar: (ItemDaFila) -> Unit,
    aoRemover: (ItemDaFila) -> Unit,
    aoMover: (ItemDaFila, Int) -> Unit,
    aoVotar: (ItemDaFila, Boolean) -> Unit,
    aoLimpar: () -> Unit,
) {
    Column(modifier = Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "A seguir",
                modifier = Modifier.weight(1f),
                style = Tipo.corpo.copy(
                    color = Color.White,
                    fontSize = 15.sp.tamanhoTv(18.sp),
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // The clear action needs both conditions: the viewer created the room and there is at
            // least one item to clear.
            if (souDono && fila.isNotEmpty()) {
                val interacao = remember { MutableInteractionSource() }
                Text(
                    text = "Limpar",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .focoTv()
                        .clickable(interactionSource = interacao, indication = null, onClick = { aoLimpar() })
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    style = Tipo.miudo.copy(
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 11.sp.tamanhoTv(14.sp),
                    ),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // The hint text depends on the viewer's role, owner or not, and appears even when the
        // queue is empty.
        Text(
            text = if (souDono) {
                "Você escolhe a ordem e quando entra."
            } else {
                "Você sugere; quem criou a sala decide quando toca."
            },
            style = Tipo.miudo.copy(
                color = Color.White.copy(alpha = 0.45f),
                fontSize = 10.5.sp.tamanhoTv(14.sp),
                lineHeight = 15.sp.tamanhoTv(20.sp),
            ),
        )
        Spacer(Modifier.height(12.dp))

        // An empty queue returns early from the Column lambda, so the header and hint stay visible
        // but no LazyColumn is built.
        if (fila.isEmpty()) {
            Text(
                text = "A fila está vazia. Volte ao catálogo e use \"Adicionar à fila\".",
                style = Tipo.miudo.copy(
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp.tamanhoTv(14.sp),
                    lineHeight = 17.sp.tamanhoTv(20.sp),
                ),
            )
            return@Column
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Keying rows by item.id lets a row keep its remembered state, including votei, when
            // reordering moves it to another index. Ids must be unique within the list, because
            // LazyColumn rejects duplicate keys. The displayed position is the index plus one, and
            // the move targets are the neighbouring indices: the third item (indice 2) asks to go
            // to 1 or 3. The first row hides its up arrow and the last row hides its down arrow,
            // so an owner can never request -1 or fila.size. A one-item list hides both arrows.
            itemsIndexed(fila, key = { _, item -> item.id }) { indice, item ->
                LinhaDaFila(
                    posicao = indice + 1,
                    item = item,
                    souDono = souDono,
                    primeiro = indice == 0,
                    ultimo = indice == fila.size - 1,
                    aoTocar = { aoTocar(item) },
                    aoRemover = { aoRemover(item) },
                    aoSubir = { aoMover(item, indice - 1) },
                    aoDescer = { aoMover(item, indice + 1) },
                    aoVotar = { aoVotar(item, it) },
                )
            }
        }
    }
}

/** O painel da fila ligado à sala: cada gesto vira um pedido ao servidor; tocar fecha o painel. */
@Composable
fun PainelDaFila(sync: SyncClient, estado: State<EstadoSala>, mostrar: MutableState<Boolean>) {
    // estado.value is read during composition, so this panel recomposes whenever the room state
    // changes. Only the play action also sets mostrar to false to close the panel; remove, move,
    // vote and clear leave it open.
    PainelDaFila(
        fila = estado.value.fila,
        souDono = estado.value.dono,
        aoTocar = { sync.tocarDaFila(it.id); mostrar.value = false },
        aoRemover = { sync.removerDaFila(it.id) },
        aoMover = { item, para -> sync.moverNaFila(item.id, para) },
        aoVotar = { item, gostou -> sync.votarNaFila(item.id, gostou) },
        aoLimpar = { sync.limparFila() },
    )
}

/**
 * Lays out one queue row from left to right: position number, thumbnail, title with vote line,
 * vote toggle, then the owner-only buttons.
 */
@Composable
private fun LinhaDaFila(
    posicao: Int,
    item: ItemDaFila,
    souDono: Boolean,
    primeiro: Boolean,
    ultimo: Boolean,
    aoTocar: () -> Unit,
    aoRemover: () -> Unit,
    aoSubir: () -> Unit,
    aoDescer: () -> Unit,
    aoVotar: (Boolean) -> Unit,
) {
    // Local toggle, not read from item.votos. It is keyed on item.id and starts from the last
    // choice recorded in votosLocais, so it survives the row leaving the composition (for example
    // when the LazyColumn disposes an off-screen row or the panel is closed and reopened).
    var votei by remember(item.id) { mutableStateOf(votosLocais[item.id] == true) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 18dp width keeps thumbnails and titles aligned whether the position has one
        // digit or two.
        Text(
            text = posicao.toString(),
            modifier = Modifier.width(18.dp),
            style = Tipo.miudo.copy(
                color = Color.White.copy(alpha = 0.4f),
                fontSize = 11.sp.tamanhoTv(14.sp),
            ),
        )

        // The thumbnail is 46dp wide at 16:9, about 25.9dp tall. Crop fills that box and trims
        // whatever does not fit.
        Box(
            modifier = Modifier
                .width(46.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(5.dp))
                .background(Color.White.copy(alpha = 0.08f)),
            contentAlignment = Alignment.TopStart,
        ) {
            AsyncImage(
                model = item.conteudo.capa,
                contentDescription = item.conteudo.titulo,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        Spacer(Modifier.width(10.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.conteudo.titulo,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = Tipo.corpo.copy(
                    color = Color.White,
                    fontSize = 12.sp.tamanhoTv(18.sp),
                    lineHeight = 16.sp.tamanhoTv(20.sp),
                ),
            )
            // The status line picks the first matching case. combinou wins over the count, so an
            // item with 3 votes that combinou shows only the shared-interest text. An item with 0
            // votes shows just who added it.
            Text(
                text = when {
                    item.combinou -> "Os dois querem ver"
                    // The count comes from the server's item.votos, not from this viewer's local
                    // toggle.
                    item.votos > 0 -> "${item.votos} quer ver · por ${item.quem}"
                    else -> "por ${item.quem}"
                },
                maxLines = 1,
                style = Tipo.miudo.copy(
                    color = if (item.combinou) Cores.sincronizado
                    else Color.White.copy(alpha = 0.45f),
                    fontSize = 10.sp.tamanhoTv(14.sp),
                ),
            )
        }

        // The order is flip, record, send. votosLocais is updated before aoVotar, so a recreated
        // row restores the new choice. aoVotar gets true when the vote is added and false when it
        // is withdrawn. The button label follows the local votei value, not the server count.
        BotaoDaFila(aoClicar = { votei = !votei; votosLocais[item.id] = votei; aoVotar(votei) }) {
            Text(
                text = if (votei) "Quero" else "+1",
                style = Tipo.miudo.copy(
                    color = if (votei) Cores.sincronizado else Color.White.copy(alpha = 0.7f),
                    fontSize = 9.5.sp.tamanhoTv(13.sp),
                ),
            )
        }

        // This block holds the owner-only controls. Arrows are omitted at the ends of the list, as
        // described where the rows are built.
        if (souDono) {
            if (!primeiro) {
                BotaoDaFila(aoClicar = aoSubir) {
                    Icon(Icons.Rounded.ArrowUpward, "Subir", Modifier.size(15.dp), Color.White)
                }
            }
            if (!ultimo) {
                BotaoDaFila(aoClicar = aoDescer) {
                    Icon(Icons.Rounded.ArrowDownward, "Descer", Modifier.size(15.dp), Color.White)
                }
            }
            // Play is coloured with Cores.sincronizado to set it apart from the white move and
            // remove icons.
            BotaoDaFila(aoClicar = aoTocar) {
                Icon(Icons.Rounded.PlayArrow, "Tocar agora", Modifier.size(17.dp), Cores.sincronizado)
            }
            BotaoDaFila(aoClicar = aoRemover) {
                Icon(Icons.Rounded.Close, "Tirar da fila", Modifier.size(15.dp), Color.White.copy(alpha = 0.55f))
            }
        }
    }
}

/** Last vote choice per queue item id, kept while the process lives. */
private val votosLocais = mutableMapOf<String, Boolean>()

/**
 * Wraps any icon or text in a circular clickable box sized through alvoTv. The ripple is turned
 * off, and focus feedback comes from focoTv with the same circle shape.
 */
@Composable
private fun BotaoDaFila(
    aoClicar: () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    // Each button remembers its own interaction source, so interaction and focus state are not
    // shared between buttons in a row.
    val interacao = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(alvoTv(32.dp))
            .clip(androidx.compose.foundation.shape.CircleShape)
            .focoTv(forma = androidx.compose.foundation.shape.CircleShape)
            .clickable(interactionSource = interacao, indication = null, onClick = { aoClicar() }),
        contentAlignment = Alignment.Center,
    ) { conteudo() }
}

/**
 * Recado mostrado quando o vídeo da sala acaba, com o próximo item da fila.
 * Só quem criou a sala pode tocar o próximo, sair ou ficar nesta tela; os
 * demais esperam pela escolha.
 */
@Composable
fun FimComFila(
    proximo: ItemDaFila,
    souDono: Boolean,
    aoTocar: () -> Unit,
    aoDispensar: () -> Unit,
    aoSair: () -> Unit,
) {
    // The overlay's close action is aoDispensar, so closing it behaves like choosing "Ficar nesta
    // tela".
    CamadaSobreVideo(aoFechar = aoDispensar, alphaMobile = 0.88f) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header, title and "added by" line show for every viewer. Only the block after the
            // 24dp spacer changes with the role.
            Text(
                text = "A seguir na fila",
                style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
            )
            Spacer(Modifier.height(7.dp))
            // Long titles are cut to two lines with an ellipsis so the buttons below stay in
            // place.
            Text(
                text = proximo.conteudo.titulo,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = Tipo.corpo.copy(
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "adicionado por ${proximo.quem}",
                style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
            )
            Spacer(Modifier.height(24.dp))

            // The owner gets three choices: play the next item, leave, or stay on this screen.
            // Other viewers see only a waiting message and no action of their own.
            if (souDono) {
                // Both buttons use the same fixed 240dp width so they line up in a column.
                BotaoSolido(texto = "Tocar agora", aoTocar = aoTocar, modifier = Modifier.width(240.dp))
                Spacer(Modifier.height(10.dp))
                BotaoVazado(texto = "Sair", aoTocar = aoSair, modifier = Modifier.width(240.dp))
                Spacer(Modifier.height(14.dp))
                // Staying on screen is a plain focusable text rather than a button, with no
                // ripple, and it calls the same aoDispensar used by the overlay.
                val interacao = remember { MutableInteractionSource() }
                Text(
                    text = "Ficar nesta tela",
                    modifier = Modifier
                        .focoTv()
                        .clickable(interactionSource = interacao, indication = null, onClick = { aoDispensar() }),
                    style = Tipo.miudo,
                )
            } else {
                Text(
                    text = "Esperando quem criou a sala escolher.",
                    style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
                )
            }
        }
    }
}
