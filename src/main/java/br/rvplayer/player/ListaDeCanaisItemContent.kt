/*
 * Draws row i of a lazy channel list whose rows are either section titles or channels. A title is
 * shown uppercased, faded and on one line. A channel row gets its NoAr line from lembrarNoAr using
 * the cache and account, is flagged current when its id equals atual, and passes aoEscolher to
 * LinhaDoCanal.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

internal class ListaDeCanaisItemContent(
    private val linhas: List<LinhaDeCanal>,
    private val atual: String?,
    private val cache: CacheDeEpg,
    private val conta: Conta?,
    private val aoEscolher: (Cartao) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The first title gets no top gap and later ones get 18dp, so the first header sits flush
        // with the top of the list.
        when (val item = linhas.get(i)) {
            is LinhaDeCanal.Titulo -> Text(
                text = item.nome.uppercase(Locale.ROOT),
                style = Tipo.miudo.copy(
                    fontSize = 9.5.sp.tamanhoTv(14.sp),
                    letterSpacing = 1.2.sp,
                    color = Color.White.copy(alpha = 0.45f),
                ),
                modifier = Modifier.padding(
                    start = 8.dp,
                    top = if (i == 0) 0.dp else 18.dp,
                    end = 8.dp,
                    bottom = 6.dp,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            is LinhaDeCanal.Canal -> {
                val canal = item.cartao
                val eAtual = canal.id == atual
                val linha = lembrarNoAr(cache, conta, canal.id)
                LinhaDoCanal(canal, eAtual, linha, aoEscolher)
                // Linhazinha so entre dois canais -> some num titulo
                if (linhas.getOrNull(i + 1) is LinhaDeCanal.Canal) {
                    // The 1dp divider at 7% white is inset 52dp on the left and 8dp on the right;
                    // on the last row getOrNull returns null, so no divider is drawn.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 52.dp, end = 8.dp)
                            .height(1.dp)
                            .background(Color.White.copy(alpha = .07f))
                    )
                }
            }
        }
    }
}
