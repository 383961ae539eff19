/*
 * Shows one category as a toggle row, switched on when that category's key is in the blocked set.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ItemCategoriaBloqueio(
    categorias: List<Categoria>,
    bloqueadas: Set<String>,
    sessao: SessaoViewModel,
    tipo: MutableState<TipoDeCategoria>,
    i: Int,
) {
    // i must be a valid index into categorias, or this lookup throws.
    val c = categorias[i]
    val chave = chaveDaCategoria(tipo.value.tipo, c.id)
    val pulavel = chave in bloqueadas

    // Keyed on sessao and chave, so the handler is rebuilt when either changes, for example after
    // tipo switches.
    val aoBloquear = remember(sessao, chave) { { sessao.alternarBloqueio(chave) } }

    // Tocar na linha alterna o bloqueio da categoria.
    LinhaDeChave(c.nome, null, pulavel, aoBloquear)
}
