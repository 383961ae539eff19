/*
 * Draws one row of the category list, picked by index. The row shows the category name, a pin pill
 * and a visibility switch. A key built from the selected type and the category id is checked
 * against ocultas and fixadas, and those checks set the text colour and decide which controls
 * appear. Each tap passes that key to a sessao toggle method. The row itself changes no stored
 * state.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PaginaCategoriasItem(
    private val categorias: List<Categoria>,
    private val ocultas: Set<String>,
    private val tipoDelegate: MutableState<TipoDeCategoria>,
    private val fixadas: List<String>,
    private val sessao: SessaoViewModel
) {
    /**
     * @param items the scope for this item.
     * @param itemIndex the index for this item.
     */
    @Composable
    operator fun invoke(items: LazyItemScope, itemIndex: Int) {
        // itemIndex must lie within categorias, or this lookup throws.
        val cat = categorias[itemIndex]
        val tipo = tipoDelegate.value.tipo
        // The type is read at draw time from tipoDelegate. Both sets are searched with this key,
        // so a match depends on the current type as well as on the id.
        val chave = chaveDaCategoria(tipo, cat.id)
        val oculta = chave in ocultas
        // aparece is the inverse of oculta because Chave is given whether the category shows. A
        // visible category gets its switch on, and tapping it hides the category.
        val aparece = !oculta
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Text(
                    text = cat.nome,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Tipo.corpo.copy(
                        fontSize = 13.5.sp.tamanhoTv(18.sp),
                        color = if (oculta) Cores.apagado else Cores.texto
                    )
                )
                if (!oculta) {
                    // The label and the selected flag both come from whether the key is in
                    // fixadas. A pinned key gives "Fixada" with the flag true, and tapping asks
                    // sessao to toggle it.
                    Pilula(
                        if (chave in fixadas) "Fixada" else "Fixar",
                        chave in fixadas
                    ) { sessao.alternarCategoriaFixada(chave) }
                }
                Spacer(Modifier.width(10.dp))
                Chave(
                    aparece
                ) { sessao.alternarCategoriaOculta(chave) }
            }
        )
    }
}
