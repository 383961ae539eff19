package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PaginaControleParentalPerfil(
    private val sessao: SessaoViewModel
) {
    /**
     * @param items the scope for this item.
     * @param itemIndex the index for this item.
     */
    @Composable
    operator fun invoke(items: LazyItemScope, itemIndex: Int) {
        val perfil = sessao.perfis[itemIndex]
        // A profile with no id draws nothing, since its state can't be read or set.
        val perfilId = perfil.id ?: return
        LinhaDeChave(
            perfil.nome,
            null,
            sessao.perfilInfantil(perfilId)
        ) { sessao.definirInfantil(perfilId, !sessao.perfilInfantil(perfilId)) }
    }
}
