/*
 * Ignores its argument and always returns null, whatever item it receives.
 */
package br.rvplayer.player

class PainelRelacionadosNulo() : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
