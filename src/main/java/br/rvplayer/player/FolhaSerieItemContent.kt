/*
 * Draws one episode row for a lazy list, picking the episode by index from `items`. The watched
 * set and the history map are both looked up with the key "series:" plus the episode id, and those
 * lookups decide the text colour, the start position and the progress bar. Tap, long-press,
 * TV-button and watched-mark actions are separate objects built inside `remember`. Each one is
 * rebuilt only when the values it captures change. A 1dp line closes each row.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FolhaSerieItemContent(
    private val items: List<Episodio>,
    private val concluidos: Set<String>,
    private val porEpisodio: Map<String, ItemHistorico>,
    private val naSala: Boolean,
    private val souDono: Boolean,
    private val aoAdicionarNaFila: (Episodio) -> Unit,
    private val aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    private val aoAlternarVisto: (Episodio, Boolean) -> Unit,
    private val historicoCarregado: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // `i` must be a valid index of `items`, or the list access throws.
        val ep = items[i]
        // Uses the same key form as the history lookup below, e.g. episode id 7 becomes "series:7"
        // in both.
        val visto = "series:${ep.id}" in concluidos
        val item = porEpisodio["series:${ep.id}"]
        // Precedence makes this `if (visto) 0 else (posMs ?: 0)`. A watched episode restarts from
        // 0. An unwatched one with posMs 90000 resumes at 90000, and a missing entry or null posMs
        // gives 0.
        val posInicio = if (visto) 0L else item?.posMs ?: 0L
        Row(
            Modifier
                .fillMaxWidth()
                .combinadoLongo(
                    interacao = remember { MutableInteractionSource() },
                    aoTocar =
                        remember(naSala, souDono, aoAdicionarNaFila, ep, aoAssistir, posInicio) {
                            AcaoEpisodioSalaOuAssistir(naSala, souDono, aoAdicionarNaFila, ep, aoAssistir, posInicio)
                        },
                    aoSegurar =
                        remember(naSala, aoAdicionarNaFila, ep, aoAssistir, posInicio) {
                            // Unlike the tap action, the long-press action is not given `souDono`,
                            // so its key list leaves it out too.
                            AcaoEpisodioAssistir(naSala, aoAdicionarNaFila, ep, aoAssistir, posInicio)
                        },
                ).padding(horizontal = MARGEM_FICHA, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    rotuloCurtoDeEpisodio(ep.numero),
                    style =
                        Tipo.corpo.copy(
                            color = if (visto) Cores.fraco else Cores.texto,
                            fontSize = 12.5.sp.tamanhoTv(18.sp),
                            fontWeight = FontWeight.Medium,
                            lineHeight = 17.sp.tamanhoTv(20.sp),
                        ),
                    maxLines = 1,
                )
                tituloUtilDeEpisodio(ep.titulo, ep.numero)?.let { t ->
                    Text(
                        t,
                        Modifier.padding(top = 2.dp),
                        style = Tipo.miudo.copy(lineHeight = 16.sp.tamanhoTv(20.sp)),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                ep.duracao?.let { Text(it, Modifier.padding(top = 3.dp), style = Tipo.miudo) }
                // Before history loads, the bar is shown only for episodes that already have an
                // entry. After loading it is shown for every row, with `item` possibly null.
                if (historicoCarregado || item != null) {
                    IndicadorProgresso(item, Modifier.padding(top = 5.dp))
                }
            }
            if (LocalEhTv.current) {
                // The label depends only on `naSala`, while the action below gets the same inputs
                // as the long press.
                val acaoLabel = if (naSala) "Fila" else "Sala"
                BotaoVazado(
                    texto = acaoLabel,
                    aoTocar =
                        remember(naSala, aoAdicionarNaFila, ep, aoAssistir, posInicio) {
                            AcaoEpisodioAssistirAlt(naSala, aoAdicionarNaFila, ep, aoAssistir, posInicio)
                        },
                    modifier = Modifier.width(100.dp).padding(end = 8.dp),
                )
            }
            // Marca de assistido; o toque alterna o estado.
            MarcaDeAssistido(
                assistido = visto,
                modifier = Modifier.padding(start = 6.dp),
                onClick =
                    remember(aoAlternarVisto, ep, visto) {
                        // `visto` is a remember key, so the toggle always receives the state shown
                        // on screen, not the one from when the action was first built.
                        AcaoAlternarVisto(aoAlternarVisto, ep, visto)
                    },
            )
        }
        // Fio de 1dp separando os episódios.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = MARGEM_FICHA)
                .height(1.dp)
                .background(Cores.linha),
        )
    }
}
