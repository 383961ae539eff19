/*
 * Packages a fixed set of series sheet values into one object that acts as a composable function
 * taking a Composer and a change mask.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Calls the series sheet body with the captured arguments.
class FichaTvLambda28(private val conta: Conta, private val serie: Serie, private val selecionados: Set<Any?>, private val temporadas: List<Any?>, private val emExibicao: Boolean, private val carregando: Boolean, private val episodios: List<Any?>, private val indice: Int?, private val aoMudarIndice: (Any?) -> Unit, private val podeAssistir: Boolean, private val temAnterior: Boolean, private val aoFechar: () -> Unit, private val aoAbrir: () -> Unit, private val aoTrocar: (Any?) -> Unit, private val conteudo: (Composer, Int) -> Unit, private val rodape: (Composer, Int) -> Unit, private val aoEscolher: (Any?) -> Unit, private val cabecalho: (Any?, Composer, Int) -> Unit, private val aoLimpar: () -> Unit, private val altura: Int, private val largura: Int) : (Composer, Int) -> Unit {
    /**
     * The changed bits come from the caller and are not computed here.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Argument order must match the parameter list of fichaTvLambda28 exactly: the captured
        // values go first, then composer and changed pass through unchanged.
        fichaTvLambda28(conta, serie, selecionados, temporadas, emExibicao, carregando, episodios, indice, aoMudarIndice, podeAssistir, temAnterior, aoFechar, aoAbrir, aoTrocar, conteudo, rodape, aoEscolher, cabecalho, aoLimpar, altura, largura, composer, changed)
    }
}
