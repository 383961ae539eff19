package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header block of the player page: title, episode line, technical sheet, rating and save actions,
 * synopsis and cast.
 */
private class PaginaNoPlayerItemContent(
    private val nome: kotlin.String,
    private val ehSerie: kotlin.Boolean,
    private val conteudo: Conteudo,
    private val detalhe: Detalhe?,
    private val destacarAvaliacao: kotlin.Boolean,
    private val pedindoDetalhe: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val sessao: SessaoViewModel,
    private val chave: kotlin.String,
    private val base: Cartao,
    private val aoSalvarEmLista: (Cartao) -> kotlin.Unit,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(item: LazyItemScope): kotlin.Unit {
        Column(
            Modifier.padding(
                horizontal = MARGEM_FICHA,
            ).padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                nome,
                style = Tipo.titulo.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // An episode line only shows for series with a positive episode number.
            if (ehSerie && conteudo.numero > 0) {
                Spacer(Modifier.height(3.dp))
                // The episode title is appended only when it is not blank and differs from nome,
                // giving "<episode label> · <title>".
                Text(
                    rotuloDeEpisodio(conteudo.temporada, conteudo.numero) +
                        conteudo.titulo.takeIf { ela -> ela.isNotBlank() && ela != nome }
                            ?.let { ela -> " · $ela" }
                            .orEmpty(),
                    style = Tipo.apoio,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(4.dp))
            if (detalhe != null) {
                Text(fichaTecnica(detalhe), style = Tipo.miudo)
            } else {
                // With no detail yet, a skeleton bar shows only while the detail is being
                // requested; otherwise the slot stays empty.
                if (pedindoDetalhe.value) {
                    Box(
                        Modifier.fillMaxWidth(0.5f).height(12.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .esqueleto(),
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // The color animates whenever destacarAvaliacao flips, instead of jumping between the
            // accent and muted colors.
            val corDestaque by animateColorAsState(
                if (destacarAvaliacao) Cores.acento else Cores.apagado,
                Movimento.resposta(),
                label = "destaqueNota",
            )
            Text(
                if (destacarAvaliacao) "Gostou? Dê uma nota" else "Avaliar",
                style = Tipo.miudo.copy(color = corDestaque, fontWeight = FontWeight.Medium),
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                val avaliacoes = sessao.avaliacoes
                // nota is null when chave has no rating yet.
                val nota = avaliacoes[chave]
                // Keyed on sessao and chave, so the same callback is reused across recompositions
                // and is rebuilt only when either changes.
                val aoAvaliar = remember(sessao, chave) {
                    { ela: kotlin.Int -> sessao.avaliar(chave, ela) }
                }
                BotoesDeAvaliacao(nota, aoAvaliar)
                // The flexible spacer pushes the save actions to the row's end.
                Spacer(Modifier.weight(1f))
                AcoesDeGuardar(sessao, chave, base, aoSalvarEmLista)
            }
            Sinopse(detalhe?.sinopse)
            Elenco(detalhe?.elenco)
        }
    }

}
