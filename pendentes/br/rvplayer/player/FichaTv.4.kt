/*
 * Compose previews draw the TV detail sheet and the synopsis panel on a 1920×1080 canvas from
 * fixed preview data. Two previews pass EstruturaDaFichaTv a content slot, with an empty image
 * list and a no-op close. The split preview also stacks a rating line and the open panel under the
 * title. The last two previews render PainelDaSinopse with film and with series detail.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// As prévias de FichaTv.kt (parte que era FichaTv.4.kt); esperam aqui: usam as partes privadas de
// FichaTv.kt e dados de prévia (pvCanalTv, pvContaTv, pvDetalheFilmeTv, pvDetalheSerieTv) e
// PainelAbertoNoCartao, que o primeiro commit não traz.

@Preview(name = "Ficha do canal TV — 1080p", widthDp = 1920, heightDp = 1080)
@Composable
private fun PreviewFichaTvCanal() {
    // The trailing lambda fills the content slot, and both card previews pass the same card,
    // account, images and close, so only the slot differs between them.
    EstruturaDaFichaTv(
        cartao = pvCanalTv,
        conta = pvContaTv,
        imagens = emptyList(),
        onClose = {},
    ) {
        // maxLines = 2 with Ellipsis shows how a long title is cut inside the slot.
        Text(
            "Olá Mundo",
            style = Tipo.titulo.copy(fontSize = 26.sp, fontWeight = FontWeight.Bold),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Preview(name = "Ficha do canal TV — split", widthDp = 1920, heightDp = 1080, showBackground = true, backgroundColor = 0xFF16213E)
@Composable
private fun PreviewFichaTvCanalSplit() {
    EstruturaDaFichaTv(
        cartao = pvCanalTv,
        conta = pvContaTv,
        imagens = emptyList(),
        onClose = {},
    ) {
        Text(
            "Olá Mundo",
            style = Tipo.titulo.copy(fontSize = 26.sp, fontWeight = FontWeight.Bold),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The spacers give 8dp between the title and the rating line and 14dp before the panel.
        Spacer(Modifier.height(8.dp))
        Text("★ 3/4  ·  Canal", style = Tipo.miudo.copy(fontSize = 14.sp))
        Spacer(Modifier.height(14.dp))
        // The fixed 560dp gives weight(1f) a bounded height to fill.
        Column(Modifier.height(560.dp)) { PainelAbertoNoCartao(cartao = pvCanalTv, janela = Modifier.weight(1f)) }
    }
}

/**
 * The film and series previews differ only in name and detail data, so the two detail kinds can be
 * compared.
 */
@Preview(name = "Sinopse TV — filme", widthDp = 1920, heightDp = 1080)
@Composable
private fun PreviewSinopseTvFilme() {
    PainelDaSinopse(nome = "2012: A Segunda Guerra Mundial", detalhe = pvDetalheFilmeTv, onClose = {})
}

@Preview(name = "Sinopse TV — série", widthDp = 1920, heightDp = 1080)
@Composable
private fun PreviewSinopseTvSerie() {
    PainelDaSinopse(nome = "Alterado Carbono", detalhe = pvDetalheSerieTv, onClose = {})
}
