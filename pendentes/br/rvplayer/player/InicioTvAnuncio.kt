package br.rvplayer.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cartão patrocinado do Início na TV.
 */
internal class InicioTvAnuncio(private val anuncio: AnuncioDaCasa, private val sessao: SessaoViewModel) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Start padding shares the row margin constant, and width is capped at 620 dp so the card
        // does not stretch across wide screens.
        CartaoPatrocinado(
            anuncio = anuncio,
            onClick = { sessao.tocarAnuncio(anuncio) },
            modifier = Modifier.padding(start = MARGEM_DA_FILEIRA_TV, top = 10.dp, bottom = 10.dp)
                .widthIn(max = 620.dp),
        )
    }
}
