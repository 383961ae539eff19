/*
 * Holds a page's data, shared state and callbacks as a function of LazyListScope, so the list
 * content can be passed around as one value and run later. Invoking it just forwards every
 * captured value, plus the received scope, to paginaNoPlayerLazyContent. pedindoDetalhe and
 * temporadaSelecionada are passed as Compose state holders, not read values, so the callee sees
 * and can change their current values.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope

private class PaginaNoPlayerLazyContent(
    private val ehSerie: kotlin.Boolean,
    private val temporadas: kotlin.collections.List<kotlin.Int>,
    private val episodios: kotlin.collections.List<Conteudo>,
    private val nome: kotlin.String,
    private val conteudo: Conteudo,
    private val detalhe: Detalhe?,
    private val destacarAvaliacao: kotlin.Boolean,
    private val pedindoDetalhe: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val sessao: SessaoViewModel,
    private val chave: kotlin.String,
    private val base: Cartao,
    private val aoSalvarEmLista: (Cartao) -> kotlin.Unit,
    private val episodiosDaTemporada: kotlin.collections.List<Conteudo>,
    private val temporadaSelecionada: androidx.compose.runtime.MutableIntState,
    private val avaliacoes: kotlin.collections.Map<kotlin.String, kotlin.Int>,
    private val aoSelecionarTemporada: (kotlin.Int) -> kotlin.Unit,
    private val aoSelecionarEpisodio: (kotlin.Int) -> kotlin.Unit,
) : (LazyListScope) -> Unit {

    /**
     * The scope goes last. Argument order must match the callee, because neighbouring parameters
     * share types (List<Conteudo>, Boolean, (Int) -> Unit), so a swap would still compile.
     */
    override fun invoke(p1: LazyListScope): kotlin.Unit = paginaNoPlayerLazyContent(
        ehSerie,
        temporadas,
        episodios,
        nome,
        conteudo,
        detalhe,
        destacarAvaliacao,
        pedindoDetalhe,
        sessao,
        chave,
        base,
        aoSalvarEmLista,
        episodiosDaTemporada,
        temporadaSelecionada,
        avaliacoes,
        aoSelecionarTemporada,
        aoSelecionarEpisodio,
        p1,
    )

}
