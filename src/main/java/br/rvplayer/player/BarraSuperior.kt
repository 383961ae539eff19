/*
 * Draws the player's top bar in one of two layouts, picked by LocalEhTv. The TV layout has an
 * optional content logo, the title, a status line and a focusable trail of labelled actions. The
 * touch layout has a back tap, the title, a status line and compact icon taps. Both read the same
 * flags: temSync puts the room on the status line, and otherwise aoVivo puts the live badge and
 * current programme there. Callers own all state, and the bar only renders it and forwards taps to
 * the given callbacks.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * naFila doubles as a switch: any negative value hides the queue action, and zero shows it without
 * a count. Flags such as temSync, temCanais and temEpisodios gate whole actions, but their
 * callbacks are still required parameters even when the action stays hidden.
 */
@Composable
fun BarraSuperior(
    titulo: String, imagem: String? = null, sala: String?, temSync: Boolean, infoSala: String, progresso: Long,
    sincronizando: Boolean, aoVivo: Boolean, noAr: NoAr?, temEpisodios: Boolean, naFila: Int,
    temCanais: Boolean, minutosDeSono: Int, sonoNoFim: Boolean, telaCheia: Boolean,
    temExpandir: Boolean, naoLidas: Int, conversaAberta: Boolean, onVoltar: () -> Unit,
    onAudio: () -> Unit, onEpisodios: () -> Unit, onCanais: () -> Unit, onFila: () -> Unit,
    onSono: () -> Unit, onConversa: () -> Unit, onResponder: (() -> Unit)? = null, onVoz: (() -> Unit)? = null,
    falarVoz: Boolean = false, onExpandir: () -> Unit, requester: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    // The layout is chosen from LocalEhTv on each composition, and both branches apply the
    // caller's modifier to their outer Row.
    if (LocalEhTv.current) {
        // TV: logo e título à esquerda, trilho de ações à direita; o voltar não entra nesta barra
        val olhoLogo = 6.dp
        Row(
            modifier.fillMaxWidth().padding(start = 40.dp, top = 26.dp, end = 32.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // logo do conteúdo, quando houver
            if (imagem != null) {
                // The fixed 84×52 dp frame has a faint white fill, and ContentScale.Fit with the
                // olhoLogo inset keeps logos of any aspect ratio whole inside it.
                Box(
                    Modifier.size(84.dp, 52.dp).clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center,
                ) {
                    AsyncImage(imagem, null, Modifier.fillMaxSize().padding(olhoLogo), contentScale = ContentScale.Fit)
                }
                Spacer(Modifier.width(16.dp))
            }
            // Weight 1 lets the title column take all remaining width, which pushes the action
            // trail to the right edge; long titles ellipsize to one line instead of squeezing the
            // actions.
            Column(Modifier.weight(1f)) {
                Text(titulo, style = Tipo.titulo.copy(color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The sync line takes precedence over the live badge, so a synced live stream
                // shows the room, not "AO VIVO".
                if (temSync) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IndicadorSync(progresso, fixo = sincronizando)
                        Spacer(Modifier.width(8.dp))
                        // sala.orEmpty() keeps the "Sala" prefix even without a room code, unlike
                        // the touch layout, which drops it.
                        Text("Sala ${sala.orEmpty()} · $infoSala", style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                } else if (aoVivo) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(8.dp).clip(CircleShape).background(Cores.erro))
                        Spacer(Modifier.width(7.dp))
                        Text("AO VIVO", style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp))
                        if (noAr != null) { Spacer(Modifier.width(10.dp)); Text(noAr.titulo, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                    }
                }
            }
            // When a requester is given, it is attached to the action trail, and the trail is also
            // marked as a focus group so its actions are searched as one unit; without a requester
            // the trail gets a plain Modifier.
            Spacer(Modifier.width(16.dp))
            // controles à direita, sem o voltar
            Row(
                (requester?.let { Modifier.focusRequester(it).focusGroup() } ?: Modifier),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The unread badge is forced to 0 while the conversation is open. The reply and
                // voice actions also need temSync and appear only when their callbacks are
                // non-null, and the voice icon takes the accent colour while falarVoz is true.
                if (temSync) AcaoDoPlayerTv(if (conversaAberta) "Fechar conversa" else "Conversa", onConversa, if (conversaAberta) 0 else naoLidas) { IconeBalao(Modifier.size(22.dp), Color.White) }
                if (temSync && onResponder != null) AcaoDoPlayerTv("Responder", onResponder) { IconeBalao(Modifier.size(22.dp), Color.White) }
                if (temSync && onVoz != null) AcaoDoPlayerTv(if (falarVoz) "Calar a voz" else "Ouvir a voz", onVoz) { IconeBalao(Modifier.size(22.dp), if (falarVoz) Cores.acento else Color.White) }
                if (temCanais) AcaoDoPlayerTv("Canais", onCanais) { IconeAoVivo(Modifier.size(22.dp), Color.White) }
                if (temEpisodios) AcaoDoPlayerTv("Episódios", onEpisodios) { IconeEpisodios(Modifier.size(22.dp)) }
                // The queue count is handed to the action as its badge value, and the audio action
                // is left out for live content.
                if (naFila >= 0) AcaoDoPlayerTv("Fila", onFila, naFila) { IconeFila(Modifier.size(22.dp), Color.White) }
                if (!aoVivo) AcaoDoPlayerTv("Áudio e legendas", onAudio) { IconeFaixas(Modifier.size(22.dp)) }
                // sonoNoFim takes priority over the minute count. For example, minutosDeSono = 15
                // with sonoNoFim false reads "Timer de sono · 15 min" and tints the icon
                // Cores.alinhando, while 0 with sonoNoFim false keeps the plain label and a white
                // icon.
                AcaoDoPlayerTv(if (sonoNoFim) "Timer de sono · fim" else if (minutosDeSono > 0) "Timer de sono · $minutosDeSono min" else "Timer de sono", onSono) {
                    IconeSono(Modifier.size(22.dp), if (minutosDeSono <= 0 && !sonoNoFim) Color.White else Cores.alinhando)
                }
            }
        }
    } else {
    // In the touch layout, statusBarsPadding keeps the bar below the system status bar, and the
    // back tap comes first.
    Row(
        modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ToqueDeIcone(onVoltar) { IconeVoltar(Modifier.size(20.dp), Cores.texto) }
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(titulo, style = Tipo.corpo.copy(color = Color.White, fontSize = 12.5.sp.tamanhoTv(18.sp)), maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (temSync) {
                // The room prefix appears only when sala is non-null: for example, sala "42" and
                // infoSala "Ao Vivo" give "sala 42 · ao vivo".
                val linha = buildString {
                    if (sala != null) append("sala $sala · ")
                    append(infoSala.lowercase())
                }
                Text(linha, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.5f), fontSize = 10.sp.tamanhoTv(14.sp)), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            else if (aoVivo) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp).clip(CircleShape).background(Cores.erro)); Spacer(Modifier.width(5.dp))
                    Text("AO VIVO", style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.65f), fontSize = 9.sp.tamanhoTv(14.sp), letterSpacing = 1.sp))
                    if (noAr != null) { Spacer(Modifier.width(8.dp)); Text(noAr.titulo, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.55f), fontSize = 10.sp.tamanhoTv(14.sp)), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                }
            }
        }
        // Unlike the TV layout, the sync indicator sits beside the actions here rather than under
        // the title.
        if (temSync) { IndicadorSync(progresso, fixo = sincronizando); Spacer(Modifier.width(10.dp)) }
        // The sleep chip appears only while a timer is set or sonoNoFim is true, showing "fim" or
        // the minutes, so 30 gives "30m".
        if (minutosDeSono > 0 || sonoNoFim) {
            ToqueDeIcone(onSono) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconeSono(Modifier.size(16.dp), Cores.alinhando)
                    Spacer(Modifier.width(4.dp))
                    Text(if (sonoNoFim) "fim" else "${minutosDeSono}m", style = Tipo.miudo.copy(color = Cores.alinhando, fontSize = 10.sp.tamanhoTv(14.sp)))
                }
            }
        }
        if (temSync) {
            ToqueDeIcone(onConversa, "Conversa") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconeBalao(Modifier.size(19.dp), if (conversaAberta) Cores.acento else Color.White)
                    // This passes 0 while the conversation is open; in that state the balloon is
                    // tinted with the accent colour instead.
                    MarcaDeNaoLidas(if (conversaAberta) 0 else naoLidas)
                }
            }
        }
        if (naFila >= 0) ToqueDeIcone(onFila) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconeFila(Modifier.size(19.dp), Color.White)
                // The count appears only above zero, so an empty queue shows a bare icon.
                if (naFila > 0) { Spacer(Modifier.width(4.dp)); Text("$naFila", style = Tipo.miudo.copy(color = Cores.acento, fontSize = 10.sp.tamanhoTv(14.sp))) }
            }
        }
        if (temCanais) ToqueDeIcone(onCanais) { IconeAoVivo(Modifier.size(19.dp), Color.White) }
        if (temEpisodios) ToqueDeIcone(onEpisodios) { IconeEpisodios(Modifier.size(19.dp)) }
        // Audio stays available here even for live content, and the expand action reflects
        // telaCheia through IconeExpandir's ativo flag.
        ToqueDeIcone(onAudio) { IconeFaixas(Modifier.size(20.dp)) }
        if (temExpandir) ToqueDeIcone(onExpandir) { IconeExpandir(Modifier.size(20.dp), ativo = telaCheia) }
    }
    }
}
