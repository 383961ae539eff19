package br.rvplayer.player

import android.content.Context
import androidx.compose.runtime.MutableState

// This file holds part of the list-screen code: the grid/list toggle of a list page, a helper
// that saves the order of a list's items, and the favourites sort.

/* =====================================================================
 * Lógica
 * ===================================================================== */

/** Alterna entre grade e lista dentro da lista e guarda a escolha nas preferências. */
private fun alternarEmGrade(
    context: Context,
    emGrade: MutableState<Boolean>,
) {
    emGrade.value = !emGrade.value
    // Saved after the flip, so the preference always holds the value the screen now shows; saving
    // first would store the previous mode.
    Prefs.salvarEmGrade(context, "dentroDaLista", emGrade.value)
}

/**
 * Grava a ordem da lista [chave], passando as chaves dos itens de [lista] e [chavesVisiveis].
 */
private fun salvarOrdemDaLista(
    sessao: SessaoViewModel,
    chave: String,
    lista: ListaComItens,
    chavesVisiveis: List<String>,
) {
    // Keys of all items go in the current order of lista.itens, alongside the visible keys as a
    // separate list.
    sessao.salvarOrdem(chave, lista.itens.map { it.chave }, chavesVisiveis)
}

/** Favoritos ordenados A–Z, respeitando a ordem salva. */
fun favoritosOrdenados(
    sessao: SessaoViewModel,
    porChave: Map<String, Cartao>,
): List<Cartao> = sessao.favoritos
    .mapNotNull { porChave[it] }
    .sortedBy { semAcento(it.nome) }
    .aplicarOrdem(sessao.ordem("favoritos")) { it.chave }
