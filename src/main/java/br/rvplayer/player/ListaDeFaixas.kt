/*
 * Builds the player's settings panel for an ExoPlayer, with sections for audio, subtitles, video
 * quality, an autoplay toggle and a next-episode action. The track rows come from grupos, which
 * flattens supported Tracks groups of one type into labelled FaixaDisponivel entries. Each row
 * click rewrites player.trackSelectionParameters through buildUpon and then increments a local
 * version counter so the panel is rebuilt and re-reads the selection state. Language codes and the
 * autoplay and episode actions go back to the caller through callbacks. GrupoFaixa and VazioFaixa
 * draw the section headers and the empty-section placeholder.
 */
package br.rvplayer.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

/**
 * Stateless apart from versao: autoplay and temEpisodios are owned by the caller, and every change
 * to track selection goes straight into the player.
 */
@Composable
private fun ListaDeFaixas(
    faixas: Tracks,
    player: ExoPlayer,
    autoplay: Boolean,
    temEpisodios: Boolean,
    onAutoplay: (Boolean) -> Unit,
    onProximoEpisodio: () -> Unit,
    onAjusteSelecionado: (String) -> Unit,
    onLegenda: (String) -> Unit
) {
    // A seleção de faixas do player não é observável; mudar a versão refaz a lista.
    var versao by remember { mutableStateOf(0) }
    // Changing versao makes key drop and recreate this whole subtree, so the reads of
    // player.trackSelectionParameters and isTrackSelected below run again after each click.
    key(versao) {
        Column {
            Text("Ajustes", style = Tipo.corpo.copy(color = Color.White, fontSize = 15.sp.tamanhoTv(18.sp), fontWeight = FontWeight.SemiBold))
            Spacer(Modifier.height(6.dp))
            LazyColumn {
                // ── Áudio ────────────────────────────────────────────────────────
                item { GrupoFaixa("Áudio") }
                // Lists every supported audio track across all audio groups, in group order and
                // then track-index order.
                val ogAudio = grupos(faixas, C.TRACK_TYPE_AUDIO)
                // With no supported audio group, a dimmed "Padrão" line replaces the rows, so the
                // header is never left alone.
                if (ogAudio.isEmpty()) item { VazioFaixa("Padrão") }
                items(ogAudio) { faixa ->
                    val selecionado = faixa.grupo.isTrackSelected(faixa.indice)
                    Text(
                        text = faixa.nome,
                        style = Tipo.corpo.copy(
                            color = if (selecionado) Cores.acentoClaro else Color.White,
                            fontSize = 13.sp.tamanhoTv(16.sp),
                            fontWeight = if (selecionado) FontWeight.SemiBold else FontWeight.Normal
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // setOverrideForType replaces any existing override for the same
                                // track type, so at most one audio override is active at a time.
                                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                    .setOverrideForType(TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice))
                                    .build()
                                // Tracks whose format has no language change the selection but do
                                // not notify the caller.
                                faixa.idioma?.let { onAjusteSelecionado(it) }
                                versao++
                            }
                            .padding(vertical = 10.dp)
                    )
                }

                // ── Legendas ─────────────────────────────────────────────────────
                item { GrupoFaixa("Legendas") }
                val ogLegenda = grupos(faixas, C.TRACK_TYPE_TEXT)
                // Read once each time this lazy content is built; versao++ after the clicks below
                // is what brings it up to date.
                val legendaDesativada = player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
                item {
                    // With no subtitle tracks, "Desligadas" is the only row and is always shown as
                    // chosen.
                    val selecionado = legendaDesativada || ogLegenda.isEmpty()
                    Text(
                        text = "Desligadas",
                        style = Tipo.corpo.copy(
                            color = if (selecionado) Cores.acentoClaro else Color.White,
                            fontSize = 13.sp.tamanhoTv(16.sp),
                            fontWeight = if (selecionado) FontWeight.SemiBold else FontWeight.Normal
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Only disables the text type; any existing text override stays in
                                // the parameters.
                                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                    .build()
                                // "@off" tells the caller that subtitles were turned off.
                                onLegenda("@off")
                                versao++
                            }
                            .padding(vertical = 10.dp)
                    )
                }
                // A subtitle row is marked only while the text type is enabled, so no subtitle
                // appears chosen when "Desligadas" is active.
                items(ogLegenda) { faixa ->
                    val selecionado = faixa.grupo.isTrackSelected(faixa.indice) && !legendaDesativada
                    Text(
                        text = faixa.nome,
                        style = Tipo.corpo.copy(
                            color = if (selecionado) Cores.acentoClaro else Color.White,
                            fontSize = 13.sp.tamanhoTv(16.sp),
                            fontWeight = if (selecionado) FontWeight.SemiBold else FontWeight.Normal
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Re-enabling the text type and setting the override in one build
                                // makes both take effect in a single parameter update.
                                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                    .setOverrideForType(TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice))
                                    .build()
                                // The language code, not the display label, is reported. Tracks
                                // without a language are selected without a callback.
                                faixa.idioma?.let { onLegenda(it) }
                                versao++
                            }
                            .padding(vertical = 10.dp)
                    )
                }

                // ── Qualidade ────────────────────────────────────────────────────
                val ogVideo = grupos(faixas, C.TRACK_TYPE_VIDEO)
                // The section appears only with two or more video tracks in total. For example, a
                // stream with a single 720p track has no quality section.
                if (ogVideo.size > 1) {
                    item { GrupoFaixa("Qualidade") }
                    item {
                        // "Automático" is marked when no override key is of video type, meaning
                        // the track selector is choosing freely.
                        val auto = player.trackSelectionParameters.overrides.keys.none { it.type == C.TRACK_TYPE_VIDEO }
                        Text(
                            text = "Automático",
                            style = Tipo.corpo.copy(
                                color = if (auto) Cores.acentoClaro else Color.White,
                                fontSize = 13.sp.tamanhoTv(16.sp),
                                fontWeight = if (auto) FontWeight.SemiBold else FontWeight.Normal
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Removing every video override returns quality choice to the
                                    // track selector.
                                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
                                    versao++
                                }
                                .padding(vertical = 10.dp)
                        )
                    }
                    // Video rows are never highlighted; only "Automático" shows a selected state.
                    items(ogVideo) { faixa ->
                        Text(
                            text = faixa.nome,
                            style = Tipo.corpo.copy(color = Color.White, fontSize = 13.sp.tamanhoTv(16.sp)),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                        .setOverrideForType(TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice))
                                        .build()
                                    versao++
                                }
                                .padding(vertical = 10.dp)
                        )
                    }
                }
                // An empty header, with its padding, serves only as vertical space before the
                // episode controls.
                item { GrupoFaixa("") } // separador visual

                // The click sends the negated current value; the row text only changes once the
                // caller passes a new autoplay.
                item {
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onAutoplay(!autoplay) }
                            .padding(vertical = 10.dp)
                    ) {
                        Text(
                            "Autoplay de episódios: " + if (autoplay) "ligado" else "desligado",
                            style = Tipo.corpo.copy(color = Color.White, fontSize = 13.sp.tamanhoTv(16.sp)),
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
                // With temEpisodios false the row is dimmed to 40% alpha and its click is
                // disabled, so onProximoEpisodio cannot fire.
                item {
                    Text(
                        "Próximo episódio",
                        style = Tipo.corpo.copy(color = if (temEpisodios) Cores.acentoClaro else Color.White.copy(alpha = 0.4f), fontSize = 13.sp.tamanhoTv(16.sp)),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = temEpisodios) { onProximoEpisodio() }
                            .padding(vertical = 10.dp)
                    )
                }
                item { Spacer(Modifier.height(4.dp)) }
            }
        }
    }
}

/**
 * Returns one entry per track index in each supported group of the given type. A null Tracks, or
 * no matching groups, gives an empty list. Unsupported groups are skipped as a whole, but each
 * index inside a supported group is listed.
 */
internal fun grupos(faixas: Tracks?, tipo: Int): List<FaixaDisponivel> = buildList {
    faixas?.groups
        ?.filter { it.type == tipo && it.isSupported }
        ?.forEach { grupo ->
            for (i in 0 until grupo.length) {
                // The Format at index i supplies the height, the label and the language used
                // below.
                val formato = grupo.getTrackFormat(i)
                // Example: height 1080 gives "1080p". A height of 0 or less at index 1 gives
                // "Faixa 2". Audio with no label and language "pt" gives that language's name in
                // the device locale. Two tracks of equal height get equal labels.
                val texto = if (tipo == C.TRACK_TYPE_VIDEO) {
                    // Faixa de vídeo: mostra a resolução.
                    if (formato.height > 0) "${formato.height}p" else "Faixa ${i + 1}"
                } else {
                    // "label" do manifest, senão o nome do idioma e por fim "Faixa N".
                    formato.label
                        ?: formato.language?.let { Locale(it).displayLanguage }
                        ?: "Faixa ${i + 1}"
                }
                // Primeira letra em maiúscula.
                val rotulo = texto.replaceFirstChar { it.uppercase() }
                // Keeps the group and index to build a TrackSelectionOverride later, and the raw
                // language code for the callbacks.
                add(FaixaDisponivel(grupo, i, rotulo, formato.language))
            }
        }
}

/**
 * Section title in small dimmed text. An empty rotulo still takes up its 14dp top and 4dp bottom
 * padding.
 */
@Composable
fun GrupoFaixa(rotulo: String) {
    Text(
        rotulo,
        modifier = Modifier.padding(top = 14.dp, bottom = 4.dp),
        style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.4f), fontSize = 10.sp.tamanhoTv(14.sp), letterSpacing = 1.sp)
    )
}

/**
 * Dimmed line with the same 10dp vertical padding as a track row, so a section with no tracks
 * keeps a similar height.
 */
@Composable
fun VazioFaixa(texto: String) {
    Text(texto, modifier = Modifier.padding(vertical = 10.dp), style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp.tamanhoTv(14.sp)))
}
