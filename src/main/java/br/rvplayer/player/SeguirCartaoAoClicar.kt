/*
 * A click action that runs aoFechar and then opens its card c through aoAbrirCartao.
 */
package br.rvplayer.player

class SeguirCartaoAoClicar(private val aoFechar: () -> Unit, private val aoAbrirCartao: (Cartao) -> Unit, private val c: Cartao) : () -> Unit {
    override fun invoke() {
        aoFechar()
        aoAbrirCartao(c)
    }
}
