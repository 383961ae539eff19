/*
 * Private helpers for the TV detail sheet of films and series. One group reads or writes whole
 * values in Compose state holders for the detail, the episode list and the panel. Another decides
 * whether an episode is opened or played, and flips a mark flag. The rest are composables that
 * pass their arguments, in the same order, to the sheet's own composables. The film and series
 * sheets go through two such hops (wrapper, then lambda) before reaching FichaFilmeTv or
 * FichaSerieTv.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Estado da ficha da série (detalhe, episódios, painel) e suas ações. */
private fun detalheDaSerie(state: MutableState<Detalhe>): Detalhe = state.value

/**
 * Reading value during composition subscribes the caller, so a later definirEpisodiosDaSerie call
 * recomposes it.
 */
private fun episodiosDaSerie(state: MutableState<List<Episodio>>): List<Episodio> = state.value

private fun painelDaSerie(state: MutableState<PainelDaFicha>): PainelDaFicha = state.value

// Com ativo e sem mostrar, abre o episódio; nos demais casos, toca-o.
private fun tocarEpisodio(
    ativo: Boolean,
    mostrar: Boolean,
    aoAbrir: (Episodio) -> Unit,
    aoTocar: (Episodio, Boolean, Boolean) -> Unit,
    episodio: Episodio
) {
    // Tracing the cases: with ativo=true and mostrar=false, aoAbrir runs. With ativo=true and
    // mostrar=true, the call is aoTocar(ep, true, true). With ativo=false, it is aoTocar(ep, true,
    // false). The second argument is always true, and the third always copies ativo.
    if (ativo && !mostrar) aoAbrir(episodio) else aoTocar(episodio, true, ativo)
}

/**
 * Same decision as tocarEpisodio, only with the episode as the first parameter.
 */
private fun tocarEpisodioComRetorno(
    episodio: Episodio,
    ativo: Boolean,
    mostrar: Boolean,
    aoAbrir: (Episodio) -> Unit,
    aoTocar: (Episodio, Boolean, Boolean) -> Unit
): Unit = tocarEpisodio(ativo, mostrar, aoAbrir, aoTocar, episodio)

/**
 * Sends the negation of ativo, so a currently active list is reported with false and an inactive
 * one with true.
 */
private fun alternarMarcados(
    aoMarcar: (List<Marcavel>, Boolean) -> Unit,
    lista: List<Marcavel>,
    ativo: Boolean
): Unit = aoMarcar(lista, !ativo)

/**
 * Plain pass-through; chave is handed on untouched and may be null.
 */
@Composable
private fun botoesDaFichaTvLambda(
    botoes: List<BotaoDaFicha>,
    chave: Any?,
    modifier: Modifier
): Unit = BotoesDaFichaTv(botoes, chave, modifier)

/**
 * MutableIntState stores a primitive Int, so writing here does not box the index.
 */
private fun definirIndice(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * Returns the raw dp number with no density conversion, so 12.dp yields 12f and not pixels.
 */
private fun espacoDaBarra(state: State<Dp>): Float = state.value.value

/**
 * Replaces the whole film detail; the film and series setters are separate so each writes only its
 * own state holder.
 */
private fun definirDetalheDoFilme(state: MutableState<Detalhe>, detalhe: Detalhe) {
    state.value = detalhe
}

private fun definirPainelDoFilme(state: MutableState<PainelDaFicha>, ficha: PainelDaFicha) {
    state.value = ficha
}

private fun definirDetalheDaSerie(state: MutableState<Detalhe>, detalhe: Detalhe) {
    state.value = detalhe
}

/**
 * Replaces the entire list rather than editing items in place, which is what makes readers of the
 * state see the change.
 */
private fun definirEpisodiosDaSerie(state: MutableState<List<Episodio>>, lista: List<Episodio>) {
    state.value = lista
}

private fun definirPainelDaSerie(state: MutableState<PainelDaFicha>, ficha: PainelDaFicha) {
    state.value = ficha
}

/**
 * First hop for the series sheet. The parameters are positional and several neighbours share a
 * type, such as ativo/mostrar and carregando/assistido, so a swap here would still compile but
 * would mix up the flags.
 */
@Composable
private fun fichaSerieTvWrapper(
    conta: Conta,
    serie: Serie,
    marcados: Set<Marcavel>,
    imagens: List<Cartao>,
    ativo: Boolean,
    mostrar: Boolean,
    episodios: List<Episodio>,
    nota: Int?,
    aoAbrir: (Cartao) -> Unit,
    carregando: Boolean,
    assistido: Boolean,
    aoFechar: () -> Unit,
    aoVoltar: () -> Unit,
    aoAvaliar: (Int?) -> Unit,
    aoSelecionar: (Marcavel, Marcavel) -> Unit,
    aoMarcar: (List<Marcavel>, Boolean) -> Unit,
    aoEpisodio: (Detalhe) -> Unit,
    aoTocar: (Episodio, Boolean, Boolean) -> Unit,
    aoAtualizar: () -> Unit
): Unit = fichaSerieTvLambda(
    conta, serie, marcados, imagens, ativo, mostrar, episodios, nota, aoAbrir, carregando,
    assistido, aoFechar, aoVoltar, aoAvaliar, aoSelecionar, aoMarcar, aoEpisodio, aoTocar, aoAtualizar
)

/**
 * First hop for the film sheet. It has three Boolean flags in a row (carregando, assistido,
 * emFoco) and three () -> Unit callbacks in a row (aoFechar, aoVoltar, aoAtualizar), so their
 * order must match fichaFilmeTvLambda exactly.
 */
@Composable
private fun fichaFilmeTvWrapper(
    conta: Conta,
    filme: Filme,
    id: Long,
    historico: ItemHistorico,
    ativo: Boolean,
    mostrar: Boolean,
    imagens: List<Cartao>,
    nota: Int?,
    aoAbrir: (Cartao) -> Unit,
    carregando: Boolean,
    assistido: Boolean,
    emFoco: Boolean,
    aoFechar: () -> Unit,
    aoVoltar: () -> Unit,
    aoAtualizar: () -> Unit,
    aoAvaliar: (Int?) -> Unit,
    aoSelecionar: (Marcavel) -> Unit,
    aoMarcar: (List<Marcavel>, Boolean) -> Unit,
    aoTocar: () -> Unit
): Unit = fichaFilmeTvLambda(
    conta, filme, id, historico, ativo, mostrar, imagens, nota, aoAbrir, carregando,
    assistido, emFoco, aoFechar, aoVoltar, aoAtualizar, aoAvaliar, aoSelecionar, aoMarcar, aoTocar
)

/**
 * Both detalhe and historico may be null and are passed on as they are.
 */
@Composable
private fun cabecalhoDaFichaTvLambda(
    titulo: String,
    detalhe: Detalhe?,
    subtitulo: String,
    historico: ItemHistorico?
): Unit = CabecalhoDaFichaTv(titulo, detalhe, subtitulo, historico)

/**
 * aoClicar is optional, and coluna is composable content run with a ColumnScope receiver.
 */
@Composable
private fun estruturaDaFichaTvLambda(
    cartao: Cartao?,
    conta: Conta?,
    imagens: List<String?>,
    aoClicar: (() -> Unit)?,
    coluna: @Composable ColumnScope.() -> Unit
): Unit = EstruturaDaFichaTv(cartao, conta, imagens, aoClicar, coluna)

/**
 * Second hop, which ends at FichaFilmeTv. Unlike the series version, aoSelecionar here takes one
 * Marcavel.
 */
@Composable
private fun fichaFilmeTvLambda(
    conta: Conta,
    filme: Filme,
    id: Long,
    historico: ItemHistorico,
    ativo: Boolean,
    mostrar: Boolean,
    imagens: List<Cartao>,
    nota: Int?,
    aoAbrir: (Cartao) -> Unit,
    carregando: Boolean,
    assistido: Boolean,
    emFoco: Boolean,
    aoFechar: () -> Unit,
    aoVoltar: () -> Unit,
    aoAtualizar: () -> Unit,
    aoAvaliar: (Int?) -> Unit,
    aoSelecionar: (Marcavel) -> Unit,
    aoMarcar: (List<Marcavel>, Boolean) -> Unit,
    aoTocar: () -> Unit
): Unit = FichaFilmeTv(
    conta, filme, id, historico, ativo, mostrar, imagens, nota, aoAbrir, carregando, assistido,
    emFoco, aoFechar, aoVoltar, aoAtualizar, aoAvaliar, aoSelecionar, aoMarcar, aoTocar
)

/**
 * Second hop, which ends at FichaSerieTv. Here aoSelecionar takes two Marcavel values, and
 * aoEpisodio receives a Detalhe.
 */
@Composable
private fun fichaSerieTvLambda(
    conta: Conta,
    serie: Serie,
    marcados: Set<Marcavel>,
    imagens: List<Cartao>,
    ativo: Boolean,
    mostrar: Boolean,
    episodios: List<Episodio>,
    nota: Int?,
    aoAbrir: (Cartao) -> Unit,
    carregando: Boolean,
    assistido: Boolean,
    aoFechar: () -> Unit,
    aoVoltar: () -> Unit,
    aoAvaliar: (Int?) -> Unit,
    aoSelecionar: (Marcavel, Marcavel) -> Unit,
    aoMarcar: (List<Marcavel>, Boolean) -> Unit,
    aoEpisodio: (Detalhe) -> Unit,
    aoTocar: (Episodio, Boolean, Boolean) -> Unit,
    aoAtualizar: () -> Unit
): Unit = FichaSerieTv(
    conta, serie, marcados, imagens, ativo, mostrar, episodios, nota, aoAbrir, carregando, assistido,
    aoFechar, aoVoltar, aoAvaliar, aoSelecionar, aoMarcar, aoEpisodio, aoTocar, aoAtualizar
)

/**
 * Forwards the image list, the optional card and the account unchanged.
 */
@Composable
private fun fundoDaFichaTvLambda(
    lista: List<String>,
    cartao: Cartao?,
    conta: Conta
): Unit = FundoDaFichaTv(lista, cartao, conta)

@Composable
private fun painelDaSinopseLambda(
    nome: String,
    detalhe: Detalhe,
    aoClicar: () -> Unit
): Unit = PainelDaSinopse(nome, detalhe, aoClicar)

/**
 * Both nota and the aoAvaliar argument are Int?, so a null rating can pass through.
 */
@Composable
private fun painelDeAvaliarLambda(
    nota: Int?,
    aoAvaliar: (Int?) -> Unit,
    aoFechar: () -> Unit
): Unit = PainelDeAvaliar(nota, aoAvaliar, aoFechar)

/**
 * Forwards the sections together with the open and close callbacks.
 */
@Composable
private fun painelDosRelacionadosLambda(
    secoes: List<SecaoDaFicha>,
    aoAbrir: (Cartao) -> Unit,
    aoFechar: () -> Unit
): Unit = PainelDosRelacionados(secoes, aoAbrir, aoFechar)
