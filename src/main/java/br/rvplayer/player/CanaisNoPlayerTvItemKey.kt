package br.rvplayer.player

// Maps a lazy list index to the key of the category at that index.
class CanaisNoPlayerTvItemKey(
    private val key: (Categoria) -> Any,
    private val items: List<Categoria>,
) : (Int) -> Any by { i -> key(items[i]) }
