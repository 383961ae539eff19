package br.rvplayer.player

/** Anota um evento de um anúncio; falhas são ignoradas. */
suspend fun anotarAnuncio(anuncio: AnuncioDaCasa, evento: String) {
    // runCatching also catches CancellationException, so cancellation is not rethrown here.
    runCatching { AnunciosDaCasa.anotar(anuncio.id, evento) }
}
