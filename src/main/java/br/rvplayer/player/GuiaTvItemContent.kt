/*
 * Draws one channel row of the TV guide: a fixed column with the channel number and name, then a
 * horizontally scrolled strip of program blocks sized by duration. The strip is built from the
 * cache's past and scheduled programs for the card, limited to the visible window from inicio to
 * fim. Every row shares the same ScrollState, so all strips scroll together. On the focused
 * channel, one block also gets the guide's focus requester.
 */
package br.rvplayer.player

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min

internal class GuiaTvItemContent(
    private val items: List<Cartao>,
    private val conta: Conta?,
    private val cacheEpg: CacheDeEpg,
    private val inicio: Long,
    private val fim: Long,
    private val rolagemHorizontal: ScrollState,
    private val numeros: Map<String, Int>,
    private val canalDoFoco: MutableState<String?>,
    private val agora: Long,
    private val pedidosDeFoco: MutableIntState,
    private val atras: Int,
    private val acoes: AcoesTv,
    private val alvoDoGuia: FocusRequester,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val cartao = items[index]
        // The effect object is rebuilt only when the account, cache or card changes; the launched
        // effect restarts when the card id or that object changes.
        val epg = remember(conta, cacheEpg, cartao) { GuiaTvEpgEffect(conta, cacheEpg, cartao) }
        LaunchedEffect(cartao.id, epg)
        // Past entries come first, so when a past and a scheduled program share a start time,
        // distinctBy keeps the past one; the filter keeps only programs that overlap the window.
        val programas = cacheEpg.passados(cartao.id).orEmpty() + cacheEpg.grade(cartao.id).orEmpty()
        val visiveis = programas.distinctBy { programa ->
            programa.inicio
        }.filter { programa -> programa.fim > inicio && programa.inicio < fim }.sortedBy { it.inicio }
        Row(
            Modifier.height(58.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                Modifier.width(220.dp).padding(end = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A channel missing from the numbers map shows a blank number.
                val numero = numeros[cartao.chave]
                Text(
                    (numero ?: "").toString(),
                    Modifier.width(38.dp),
                    style = Tipo.miudo.copy(fontSize = 13.sp)
                )
                Text(
                    cartao.nome,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = Tipo.corpo.copy(fontSize = 14.sp)
                )
            }
            val familiaSelecionada = cartao.chave == canalDoFoco.value
            // Index of the program airing now on the focused channel, falling back to the first one.
            val indiceAtual = if (familiaSelecionada) {
                // A program with fim equal to 0 is treated as still airing.
                visiveis.indexOfFirst { programa -> programa.inicio <= agora && (programa.fim == 0L || programa.fim > agora) }.coerceAtLeast(0)
            } else {
                -1
            }
            // The focus and focus-loss handlers are remembered so each recomposition does not
            // allocate new ones.
            val aoFocar = remember(cartao) { AoVivoTvGuiaFocar(cartao, canalDoFoco) }
            val aoSumirFocado = remember { AoVivoTvGuiaSumirFoco(pedidosDeFoco) }
            Row(
                Modifier.horizontalScroll(rolagemHorizontal).faixaTv()
            ) {
                if (visiveis.isEmpty()) {
                    val acaoVazia = remember(acoes, cartao) { AoVivoTvGuiaAbrirCanal(acoes, cartao) }
                    // With no programs the row still gets one focusable block, atras plus 180
                    // minutes wide (atras 30 gives 210 minutes); for the focused channel
                    // indiceAtual is 0 here, so this block takes the focus target.
                    BlocoDoGuia("Sem programação", LARGURA_POR_MINUTO * (atras + 3 * 60), agora, null, "guia:" + cartao.chave + ":vazio", alvo(familiaSelecionada, indiceAtual, 0), aoFocar, aoSumirFocado, acaoVazia)
                }
                // Holds the time, in milliseconds, at which the last drawn block ends, so gaps can
                // be sized.
                var cursor = inicio
                visiveis.forEachIndexed { indice, programa ->
                    val inicioBloco = max(programa.inicio, inicio)
                    // Programs without a known end are shown as lasting half an hour.
                    val fimBloco = min(if (programa.fim > programa.inicio) programa.fim else inicioBloco + 30 * 60_000L, fim)
                    // Gap between the previous block and this one.
                    if (inicioBloco > cursor) {
                        // Integer division drops partial minutes, so a gap shorter than one minute
                        // adds no space.
                        Spacer(Modifier.width(LARGURA_POR_MINUTO * ((inicioBloco - cursor) / 60_000L).toInt()))
                    }
                    // Blocks are at least 10 minutes wide: a 5-minute program still spans 10
                    // minutes.
                    val minutos = ((fimBloco - inicioBloco) / 60_000L).toInt().coerceAtLeast(10)
                    val acaoPrograma = remember(programa, agora, acoes, cartao) { AoVivoTvGuiaAbrirArquivoOuCanal(programa, agora, acoes, cartao) }
                    BlocoDoGuia(programa.titulo, LARGURA_POR_MINUTO * minutos, agora, programa, "guia:" + cartao.chave + ":" + indice, alvo(familiaSelecionada, indiceAtual, indice), aoFocar, aoSumirFocado, acaoPrograma)
                    // The cursor advances by the padded width, not the real end, so after a
                    // 5-minute program the next one starting 5 minutes later gets no gap and
                    // follows directly.
                    cursor = inicioBloco + minutos * 60_000L
                }
            }
        }
    }

    // Only the block at the current position of the focused channel receives the guide's focus target.
    private fun alvo(selecionada: Boolean, indiceAtual: Int, indice: Int): Modifier =
        if (selecionada && indice == indiceAtual) Modifier.focusRequester(alvoDoGuia) else Modifier
}
