package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun PainelDosRelacionados(
    secoes: List<SecaoDaFicha>,
    aoAbrir: (Cartao) -> Unit,
    aoFechar: () -> Unit,
) {
    PainelLateralTv(true, aoFechar, true) {
        Text(
            "Relacionados",
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(6.dp))
        // An empty list gets a message instead of a blank panel.
        if (secoes.isEmpty()) {
            Text(
                "Nada relacionado neste catálogo.",
                style = Tipo.apoio.copy(fontSize = 15.sp),
            )
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each key comes from the section's tipo, so every tipo in secoes must be unique:
                // LazyColumn throws on duplicate keys.
                items(
                    count = secoes.size,
                    key = { indice -> "secao:${secoes[indice].tipo}" },
                    contentType = { null },
                ) { indice ->
                    PainelDosRelacionadosItem(secoes, aoAbrir, aoFechar, indice)
                }
            }
        }
    }
}

@Composable
private fun PainelDeAvaliar(
    nota: Int?,
    aoAvaliar: (Int?) -> Unit,
    aoFechar: () -> Unit,
) {
    PainelLateralTv(true, aoFechar) {
        Text(
            "O que achou?",
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(6.dp))
        // Shows the label for the current rating, or the hint when nota is null or Nota.de gives
        // no match.
        Text(
            Nota.de(nota)?.rotulo ?: "A nota ajuda as sugestões a acertarem.",
            style = Tipo.apoio.copy(fontSize = 15.sp),
        )
        Spacer(Modifier.height(22.dp))
        BotoesDeAvaliacao(nota, aoAvaliar, Modifier, true)
    }
}
