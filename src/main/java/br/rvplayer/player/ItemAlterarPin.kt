/*
 * Adds a lazy-list entry with a lock-icon row labelled "Alterar PIN", spaced above and below, that
 * moves the parental-control flow to the TROCAR_NOVO step through paginaControleParentalIr using
 * the shared erro and etapa states.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ItemAlterarPin(
    erro: MutableState<String?>,
    etapa: MutableState<EtapaParental>,
) {
    Spacer(Modifier.height(22.dp))
    // The click handler is created once and kept, so each recomposition passes the same lambda to
    // the row.
    val aoAlterar = remember { { paginaControleParentalIr(erro, etapa, EtapaParental.TROCAR_NOVO) } }
    Linha({ Icon(Icons.Filled.Lock, contentDescription = null) }, rotulo = "Alterar PIN", null, aoClicar = aoAlterar)
    Spacer(Modifier.height(30.dp))
}
