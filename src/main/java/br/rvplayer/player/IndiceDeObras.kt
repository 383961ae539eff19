package br.rvplayer.player

/**
 * Índice em memória entre chave e obra, montado a partir da lista de [Cartao].
 *
 * É um singleton do processo; cada troca de conteúdo avança a [revisao].
 */
object IndiceDeObras {

    /** Da chave para o nome da obra. */
    @Volatile
    private var daChave: Map<String, String> = emptyMap()

    /** Da obra para o [Cartao] correspondente. */
    @Volatile
    private var daObra: Map<String, Cartao> = emptyMap()

    /**
     * Chamado quando uma série ganha episódios. Por padrão não faz nada; quem precisa
     * do aviso instala o seu.
     */
    @Volatile
    var aoCarregarEpisodios: (nomePasta: String, episodios: List<Episodio>) -> Unit = { _, _ -> }

    /** Contador incrementado após trocar o conteúdo do índice. */
    @Volatile
    private var revisaoRegistrada = 0

    /** Revisão atual do índice. */
    val revisao: Int
        get() = revisaoRegistrada

    /** Reconstrói o índice a partir da lista; uma lista vazia também conta como mudança. */
    fun atualizar(cartoes: List<Cartao>) {
        // When several cards share a chave, the last one in the list wins; the same holds for
        // duplicate obra below.
        daChave = cartoes.associate { it.chave to it.obra }
        daObra = cartoes.associateBy { it.obra }
        // Bumped only after both maps are replaced, so a reader that sees the new revision also
        // sees the new maps.
        revisaoRegistrada++
    }

    /** Esvazia o índice e avança a revisão. */
    fun limpar() {
        daChave = emptyMap()
        daObra = emptyMap()
        revisaoRegistrada++
    }

    /** Obra associada a esta chave, se houver. */
    fun obra(chave: String): String? = daChave[chave]

    /** Chave associada a esta obra, se houver. */
    fun chave(obra: String): String? = daObra[obra]?.chave

    /**
     * Null when the obra isn't in the current index.
     */
    fun cartao(obra: String): Cartao? = daObra[obra]
}
