/*
 * Packages a fixed set of movie sheet values, including the playback position and history item,
 * into one object that can be called as a composable function of a Composer and a change mask.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Calls the movie sheet body with the captured arguments.
class FichaTvLambda8(private val conta: Conta, private val filme: Filme, private val posicao: Long, private val historico: ItemHistorico, private val emExibicao: Boolean, private val carregando: Boolean, private val episodios: List<Any?>, private val indice: Int?, private val aoMudarIndice: (Any?) -> Unit, private val podeAssistir: Boolean, private val temAnterior: Boolean, private val temProximo: Boolean, private val aoFechar: () -> Unit, private val aoAbrir: () -> Unit, private val aoLimpar: () -> Unit, private val aoTrocar: (Any?) -> Unit, private val aoEscolher: (Any?) -> Unit, private val conteudo: (Composer, Int) -> Unit, private val rodape: () -> Unit, private val altura: Int, private val largura: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Argument order must match the parameters of fichaTvLambda8; here rodape is a plain
        // callback rather than a composable, and composer and changed pass through untouched.
        fichaTvLambda8(conta, filme, posicao, historico, emExibicao, carregando, episodios, indice, aoMudarIndice, podeAssistir, temAnterior, temProximo, aoFechar, aoAbrir, aoLimpar, aoTrocar, aoEscolher, conteudo, rodape, altura, largura, composer, changed)
    }
}
