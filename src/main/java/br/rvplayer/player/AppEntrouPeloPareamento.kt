/*
 * A function value that forwards a possibly null ListaRecebida to sessao.entrouPeloPareamento.
 */
package br.rvplayer.player

class AppEntrouPeloPareamento(private val sessao: SessaoViewModel)  : (ListaRecebida?) -> Unit {
    override fun invoke(p1: ListaRecebida?) = sessao.entrouPeloPareamento(p1)
}
