package br.rvplayer.player

// Referencia a chaveDoCatalogo usada pelo continuarOrdenado.
internal val chaveDoCatalogoRef: (ItemHistorico) -> String = ::chaveDoCatalogo
