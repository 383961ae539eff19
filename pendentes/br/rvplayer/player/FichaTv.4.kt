package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Full-screen TV sheet that draws the background, then places the caller's content in a column on
 * the left 42% of the width.
 */
@Composable
private fun EstruturaDaFichaTv(
    cartao: Cartao,
    conta: Conta,
    imagens: List<String>,
    onClose: () -> Unit,
    coluna: @Composable ColumnScope.() -> Unit,
) {
    // Marca a ficha como aberta enquanto ela está na tela.
    DisposableEffect(Unit) {
        // Set on every entry into composition and cleared on dispose, so the flag is true only
        // while this sheet is composed.
        FichaTvAberta.aberta = true
        onDispose { FichaTvAberta.aberta = false }
    }
    JanelaTvCheia(onClose) {
        FundoDaFichaTv(imagens, cartao, conta)
        // At a width of 1920dp, 0.42 gives about 806dp, leaving the rest of the background visible
        // on the right.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.42f)
                .padding(start = 60.dp, top = 52.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            coluna()
        }
    }
}

/** Painel lateral com o nome, a linha de fatos, a sinopse e o elenco do título. */
@Composable
private fun PainelDaSinopse(nome: String, detalhe: Detalhe?, onClose: () -> Unit) {
    // Always composed as open, so closing relies entirely on onClose.
    PainelLateralTv(aberto = true, onClose = onClose) {
        Text(
            nome,
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // A linha de fatos (ano · duração · gênero · nota).
        val fatos = listOfNotNull(detalhe?.ano, detalhe?.duracao, detalhe?.genero, detalhe?.nota?.let { "★ $it" })
            .joinToString("  ·  ")
        // The row is empty when detalhe is null or all four fields are null, and is then left out.
        // For example, ano "2012" and nota 8 give "2012  ·  ★ 8".
        if (fatos.isNotEmpty()) {
            Text(fatos, style = Tipo.miudo.copy(fontSize = 14.sp))
        }

        Spacer(Modifier.height(18.dp))
        // Only the synopsis and cast scroll, so the name and facts row stay fixed at the top.
        Column(
            Modifier.fillMaxHeight().verticalScroll(rememberScrollState()),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // A null or blank synopsis shows the fallback text instead of an empty area.
            Text(
                detalhe?.sinopse?.takeIf { it.isNotBlank() } ?: "Sem sinopse informada.",
                style = Tipo.apoio.copy(
                    color = Cores.texto,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                ),
            )
            // When elenco is null or blank, the header and both spacers are skipped along with the
            // text.
            detalhe?.elenco?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(16.dp))
                Text(
                    "Elenco",
                    style = Tipo.miudo.copy(
                        fontSize = 12.sp,
                        letterSpacing = 1.sp,
                    ),
                )
                Spacer(Modifier.height(4.dp))
                Text(it, style = Tipo.apoio.copy(fontSize = 14.sp, lineHeight = 20.sp))
            }
        }
    }
}

@Preview(name = "Ficha do canal TV — 1080p", widthDp = 1920, heightDp = 1080)
@Composable
private fun PreviewFichaTvCanal() {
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
        Spacer(Modifier.height(8.dp))
        Text("★ 3/4  ·  Canal", style = Tipo.miudo.copy(fontSize = 14.sp))
        Spacer(Modifier.height(14.dp))
        // The fixed 560dp gives weight(1f) a bounded height to fill.
        Column(Modifier.height(560.dp)) { PainelAbertoNoCartao(cartao = pvCanalTv, janela = Modifier.weight(1f)) }
    }
}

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
