/*
 * Wraps the player content in a full-screen box that intercepts remote key presses and turns them
 * into channel switches, but only while active and while no TV window is open. Digit keys build a
 * short number that a delayed effect looks up in the number-to-channel map. Channel and D-pad keys
 * step through the list with wraparound. A lone 0 or LAST_CHANNEL returns to the channel that
 * HistoricoDeCanais reports as previous. Every switch goes through trocar, which also shows a
 * timed banner. The digit and banner overlays are drawn only while active.
 */
package br.rvplayer.player

import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

/** Camada de zapeio da TV: teclas numéricas, canal +/-, banner e retorno ao anterior. */
private const val BANNER_MS = 3500L
/**
 * Each new digit changes digitos, which cancels and restarts the effect keyed on it, so this delay
 * counts from the last key press.
 */
private const val ESPERA_DIGITOS_MS = 1500L

@Composable
fun ZapeioTv(
    ativo: Boolean,
    canais: List<Cartao>,
    atual: Conteudo?,
    conta: Conta?,
    cacheEpg: CacheDeEpg,
    aoTrocar: (Cartao) -> Unit,
    conteudo: @Composable () -> Unit
) {
    // Maps each channel key to its display number, and is recomputed only when the channel list
    // changes.
    val numeros = remember(canais) { numerosDosCanais(canais) }
    // Builds the inverse lookup used for typed numbers. getValue throws if numeros holds a key
    // that no channel in canais has. If two channels share a key, associateBy keeps the last one.
    val porNumero = remember(numeros, canais) {
        val porChave = canais.associateBy { it.chave }
        numeros.entries.associate { (chave, numero) -> numero to porChave.getValue(chave) }
    }
    // Only live content yields a key, such as "live" + ":" + streamId. Any other content gives
    // null, so no channel counts as current.
    val chaveAtual = atual?.takeIf { it.tipo == "live" }?.let { it.tipo + ":" + it.streamId }
    // Registra o canal em exibição, para poder voltar ao anterior.
    LaunchedEffect(chaveAtual) { HistoricoDeCanais.tocando(chaveAtual) }
    // Holds the digits typed so far. The key handler caps it at four characters.
    var digitos by remember { mutableStateOf("") }
    var banner by remember { mutableStateOf<Cartao?>(null) }
    // The counter lets the banner timer restart even when the same card is set again and banner
    // keeps an equal value.
    var versaoBanner by remember { mutableIntStateOf(0) }

    // A null target, such as an unknown number or no previous channel, is ignored. A valid target
    // always shows the banner, even if it is the current channel.
    fun trocar(cartao: Cartao?) {
        cartao ?: return
        banner = cartao
        versaoBanner++
        if (cartao.chave != chaveAtual) aoTrocar(cartao)
    }

    fun andar(passo: Int) {
        if (canais.isEmpty()) return
        // An unknown current channel gives -1, which is clamped to index 0. mod wraps around both
        // ends: with 5 channels at index 0, a step of -1 gives (0 - 1).mod(5) = 4.
        val atualIndice = canais.indexOfFirst { it.chave == chaveAtual }.coerceAtLeast(0)
        trocar(canais[(atualIndice + passo).mod(canais.size)])
    }

    // Após a última tecla numérica, espera um pouco e troca para o número digitado.
    LaunchedEffect(digitos) {
        // Clearing digitos also relaunches this effect, so the empty check stops it from switching
        // a second time.
        if (digitos.isEmpty()) return@LaunchedEffect
        delay(ESPERA_DIGITOS_MS)
        // An unmatched or unparsable number switches nothing, and the digits are still cleared
        // below.
        trocar(digitos.toIntOrNull()?.let { porNumero[it] })
        digitos = ""
    }
    // Hides the banner BANNER_MS after the last trocar call, because each call bumps the version
    // and cancels the earlier wait.
    LaunchedEffect(versaoBanner) {
        banner ?: return@LaunchedEffect
        delay(BANNER_MS)
        banner = null
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (!ativo || event.type != KeyEventType.KeyDown || JanelasTv.abertas > 0) return@onPreviewKeyEvent false
                // Returning true consumes the key, and false lets it reach the focused content.
                when (val codigo = event.nativeKeyEvent.keyCode) {
                    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                        val d = codigo - KeyEvent.KEYCODE_0
                        // A 0 pressed as the first digit means "previous channel", so typed
                        // numbers never start with 0.
                        if (d == 0 && digitos.isEmpty()) {
                            trocar(canais.firstOrNull { it.chave == HistoricoDeCanais.anterior })
                        } else if (digitos.length < 4) {
                            digitos += d.toString()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_LAST_CHANNEL -> {
                        trocar(canais.firstOrNull { it.chave == HistoricoDeCanais.anterior }); true
                    }
                    KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_PAGE_UP -> {
                        // Channel up moves one position back in the list order.
                        andar(-1); true
                    }
                    KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_PAGE_DOWN -> {
                        andar(1); true
                    }
                    // While the player controls are visible, the D-pad keys are passed on for
                    // focus navigation instead of switching channels.
                    KeyEvent.KEYCODE_DPAD_UP -> if (!ControlesDoPlayer.visiveis) { andar(-1); true } else false
                    KeyEvent.KEYCODE_DPAD_DOWN -> if (!ControlesDoPlayer.visiveis) { andar(1); true } else false
                    else -> false
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        conteudo()
        // The content is always drawn. Only the overlays depend on ativo.
        if (!ativo) return@Box

        AnimatedVisibility(
            visible = digitos.isNotEmpty(),
            modifier = Modifier.align(Alignment.TopEnd).padding(36.dp),
            enter = fadeIn(Movimento.resposta()), exit = fadeOut(Movimento.saida())
        ) {
            // Resolves the number as it is being typed, so the user sees the target name before
            // the delay ends.
            val cartao = digitos.toIntOrNull()?.let { porNumero[it] }
            Column(
                modifier = Modifier.clip(RoundedCornerShape(16.dp))
                    .background(Color.Black.copy(alpha = 0.75f))
                    .padding(horizontal = 26.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.End
            ) {
                Text(digitos + "_", style = Tipo.titulo.copy(color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold))
                Text(cartao?.nome ?: "Nenhum canal", style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp))
            }
        }

        AnimatedVisibility(
            visible = banner != null,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp),
            enter = fadeIn(Movimento.entrada()) + slideInVertically(Movimento.entrada()) { it / 3 },
            exit = fadeOut(Movimento.saida()) + slideOutVertically(Movimento.saida()) { it / 3 }
        ) {
            // During the exit animation banner is already null, so the row is simply not drawn.
            val cartao = banner ?: return@AnimatedVisibility
            val ar = lembrarNoAr(cacheEpg, conta, cartao.id)
            Row(
                modifier = Modifier.widthIn(max = 720.dp).clip(RoundedCornerShape(18.dp))
                    .background(Color.Black.copy(alpha = 0.78f)).padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A channel without a number shows an empty label.
                Text(
                    numeros[cartao.chave]?.toString().orEmpty(),
                    style = Tipo.titulo.copy(color = Cores.acento, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                )
                Spacer(Modifier.width(18.dp))
                Box(modifier = Modifier.size(72.dp, 44.dp)) {
                    AsyncImage(cartao.capa, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
                Spacer(Modifier.width(18.dp))
                // Setting fill to false lets the text column shrink within the 720 dp limit
                // instead of taking all the remaining width.
                Column(modifier = Modifier.weight(1f, fill = false)) {
                    Text(cartao.nome, style = Tipo.corpo.copy(color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    ar?.let {
                        // The EPG title and time range are joined with a separator, and any null
                        // part is skipped.
                        val linha = listOfNotNull(it.titulo, faixaDeHorario(it.inicio, it.fim)).joinToString("  ·  ")
                        Text(linha, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The progress bar is drawn only when the programme ends after it starts.
                        if (it.fim > it.inicio) {
                            Spacer(Modifier.height(6.dp))
                            Box(Modifier.width(260.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.25f))) {
                                // The fill width is the fraction progresso of the 260 dp track.
                                // For example, 0.5 fills 130 dp.
                                Box(Modifier.fillMaxWidth(it.progresso).fillMaxHeight().background(Cores.acento))
                            }
                        }
                    }
                }
            }
        }
    }
}
