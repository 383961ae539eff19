/*
 * Wraps nine captured values as a two-argument function, so that conteudoDoPlano can be called
 * later with only a Composer and an Int.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

class ConteudoDoPlanoLambda(val recurso: Recurso?, val plano: Plano?, val ativo: Boolean, val aoSelecionar: () -> Unit, val aoAlterar: () -> Unit, val itens: List<Triple<String, Int, Recurso>>, val aoExcluir: () -> Unit, val nivel: Int, val variante: Int) : Function2<Composer?, Int?, Unit> {
    /**
     * Both arguments are passed through unchanged, after the nine captured values.
     */
    override fun invoke(
        p1: Composer?,
        p2: Int?
    ) = conteudoDoPlano(recurso, plano, ativo, aoSelecionar, aoAlterar, itens, aoExcluir, nivel, variante, p1, p2)

}
