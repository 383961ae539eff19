/*
 * Produces the card list for a category and search, computing it on Dispatchers.Default and
 * returning null until the first result is ready. Results are memoized by category and search, and
 * that cache starts empty again whenever base or favoritos changes.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Filtra e ordena o catalogo fora da thread principal, guardando os ultimos
// 8 resultados por categoria e busca enquanto a base e os favoritos nao mudam.
@Composable
fun lembrarResultadoCatalogo(base: List<Cartao>, categoria: String, busca: String, favoritos: Set<String>): List<Cartao>? {
    val cache = remember(base, favoritos) {
        // Access order (true) moves each read entry to the end, so eviction drops the least
        // recently used query, not the first inserted.
        object : LinkedHashMap<Pair<String, String>, List<Cartao>>(8, 0.75f, true) {
            /**
             * Checked after each put, so the ninth distinct query evicts one entry and the size
             * stays at 8.
             */
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<String, String>, List<Cartao>>?) = size > 8
        }
    }
    val chave = categoria to busca
    val resultado = remember(cache, chave) { mutableStateOf<List<Cartao>?>(cache[chave]) }
    LaunchedEffect(cache, chave) {
        // A cache hit already seeded the state, so nothing is recomputed.
        if (resultado.value != null) return@LaunchedEffect
        resultado.value = withContext(Dispatchers.Default) {
            val palavras = termosDaBusca(busca)
            // "@inicio", "@continuar" and "@todas" all pass the whole base through.
            val filtrados = when (categoria) {
                "@inicio" -> base
                "@continuar" -> base
                "@favoritos" -> base.filter { it.chave in favoritos }
                "@todas" -> base
                else -> base.filter { it.categoriaId == categoria }
            }
            // Without search words the base order is kept; otherwise non-matching cards drop and
            // the rest sort by descending relevance.
            if (palavras.isEmpty()) filtrados
            else filtrados.filter { casaBusca(it.busca, palavras) }.sortedByDescending { relevanciaDaBusca(it.busca, palavras) }
        }
        cache[chave] = resultado.value ?: emptyList()
    }
    return resultado.value
}
