package br.rvplayer.player

// Maps a lazy list index to the content type of the category at that index.
class CanaisNoPlayerTvItemContentType(
    private val contentType: (Categoria) -> Any?,
    private val items: List<Categoria>,
) : (Int) -> Any? by { i -> contentType(items[i]) }
