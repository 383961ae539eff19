package br.rvplayer.player

// Tipo de conteúdo padrão dos itens: sempre null.
@Suppress("ParamsCanBeObject")
class SemChaveItem : (Any) -> Any? {
    /**
     * Every item returns null, so all items share one content type.
     */
    override fun invoke(item: Any): Any? = null
}
