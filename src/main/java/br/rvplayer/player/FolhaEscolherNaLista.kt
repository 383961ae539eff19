/*
 * Two composables live here. A sheet lets the user edit a title search, filters the catalogue
 * taken from LocalCatalogoPorChave down to ranked matches, and reports the tapped card through
 * aoEscolher. A compact dark row shows a version offset and sends fixed five-second steps back to
 * the caller, which keeps the actual offset.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Sheet that searches the user's own catalogue by title and lets one entry be picked.
@Composable
fun FolhaEscolherNaLista(
    daSala: Conteudo,
    aoEscolher: (Cartao) -> Unit,
    aoFechar: () -> Unit
) {
    val catalogo = LocalCatalogoPorChave.current
    // Both branches give daSala.tipo, so only cards of the room content's own type can match.
    val tipoBusca = if (daSala.tipo == "series") "series" else daSala.tipo
    // Starts with the title words of the series (for series) or of the content itself.
    var busca by remember {
        // When serieNome is null, takeIf's null falls back to titulo, so series without a name
        // search by their own title.
        mutableStateOf(tituloDaObra(daSala.serieNome.takeIf { tipoBusca == "series" } ?: daSala.titulo).palavras.joinToString(" "))
    }
    // Up to 20 entries of the same type that match the search, most relevant first.
    val achados = remember(busca, catalogo) {
        val termos = termosDaBusca(busca)
        // A blank field or one without usable terms lists nothing and shows the message below,
        // rather than the whole catalogue.
        if (termos.isEmpty()) emptyList() else
            catalogo.values.asSequence()
                .filter { it.tipo == tipoBusca && casaBusca(it.busca, termos) }
                .sortedByDescending { relevanciaDaBusca(it.busca, termos) }
                .take(20).toList()
    }
    Folha(aoFechar) {
        Text("Escolher na minha lista", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(12.dp))
        CampoLinha(busca, { busca = it }, "Nome do título")
        Spacer(Modifier.height(10.dp))
        if (achados.isEmpty()) Text("Nada com esse nome na sua lista.", style = Tipo.miudo)
        achados.forEach { cartao ->
            Text(
                cartao.nome,
                style = Tipo.corpo,
                modifier = Modifier.fillMaxWidth().focoTv()
                    .clickable { aoEscolher(cartao) }
                    .padding(vertical = 10.dp)
            )
        }
    }
}

@Composable
fun AjusteDeVersao(offsetMs: Long, aoAjustar: (Long) -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The offset is shown in whole seconds only when it is not zero.
        val sinal = if (offsetMs > 0) "+" else ""
        // Integer division truncates toward zero, e.g. 7500 gives " · +7s", -7500 gives " · -7s"
        // and -500 gives " · 0s".
        val rotulo = "Versões diferentes" + if (offsetMs != 0L) " · ${sinal}${offsetMs / 1000}s" else ""
        Text(rotulo, style = Tipo.miudo.copy(color = Color.White))
        Spacer(Modifier.width(10.dp))
        PilulaEscura("−5s", false) { aoAjustar(-5_000L) }
        Spacer(Modifier.width(6.dp))
        PilulaEscura("+5s", false) { aoAjustar(+5_000L) }
    }
}
