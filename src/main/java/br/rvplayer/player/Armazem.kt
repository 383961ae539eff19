package br.rvplayer.player

/**
 * Onde ficam gravados textos por chave. Cada funcao trabalha com uma chave por
 * vez; a implementacao normal e o ArmazemDePreferencias.
 */
internal interface Armazem {
    /**
     * Returns null when nothing is stored under the key.
     */
    fun ler(chave: String): String?
    fun gravar(chave: String, valor: String)
    fun apagar(chave: String)
    fun chaves(): Set<String>
}
