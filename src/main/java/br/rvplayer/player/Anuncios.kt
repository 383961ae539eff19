package br.rvplayer.player

import kotlin.random.Random

fun mostraAnuncios(plano: Plano): Boolean = !plano.premium

const val DURACAO_DA_VINHETA_MS = 8_000L

/** Uma vinheta a cada 30 minutos, no máximo. Quem pagou não vê nenhuma,
 *  e quem está numa sala não é interrompido. */
const val INTERVALO_DA_VINHETA_MS = 30 * 60 * 1_000L

const val PULAR_VINHETA_APOS_MS = 5_000L

fun podeMostrarVinheta(
    plano: Plano,
    tipo: String,
    naSala: Boolean,
    ultimaMs: Long,
    agoraMs: Long,
): Boolean {
    if (!mostraAnuncios(plano) || naSala) return false
    // Só filmes e séries recebem vinheta.
    if (tipo != "movie" && tipo != "series") return false
    // A zero or negative last time means none shown yet, so allow one now.
    if (ultimaMs <= 0L) return true
    // Example: last at 1,000,000 ms and now at 2,800,000 ms gives 1,800,000 elapsed, exactly the
    // interval, so it is allowed.
    return agoraMs - ultimaMs >= INTERVALO_DA_VINHETA_MS
}

/** Sorteia um anúncio com chance proporcional ao peso; os de peso zero ou
 *  negativo ficam de fora. */
fun sortearAnuncio(anuncios: List<AnuncioDaCasa>, sorte: Random = Random.Default): AnuncioDaCasa? {
    val comPeso = anuncios.filter { it.peso > 0 }
    if (comPeso.isEmpty()) return null
    // Example: weights 1 and 3 draw from 0 to 3. A draw of 0 picks the first, and 1 to 3 pick the
    // second.
    var sobra = sorte.nextInt(comPeso.sumOf { it.peso })
    for (a in comPeso) {
        if (sobra < a.peso) return a
        sobra -= a.peso
    }
    return comPeso.last()
}

/** Some com o "teste" de quem não tem o teste disponível, e com anúncio
 *  nenhum para o Premium. */
fun anunciosParaOPlano(anuncios: List<AnuncioDaCasa>, plano: Plano): List<AnuncioDaCasa> {
    if (!mostraAnuncios(plano)) return emptyList()
    return anuncios.filter { it.acao != "teste" || plano.testeDisponivel }
}
