/*
 * Renders the body of a series detail sheet: the last watched episode with its progress, a summary
 * of watched episodes, action buttons for the episode chosen for action, then rating buttons,
 * synopsis and cast. The class only holds the state and callbacks collected by its caller and is
 * called as a composable with a lazy item scope it does not use. Every watch button goes through
 * one of three private helpers, which all call the same aoAssistir callback and differ only in the
 * last flag, which says whether a room is used.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("LongParameterList") // repassa estado/ações já colhidos no topo
internal class FolhaSerieConteudo(
    private val ultimo: ItemHistorico?,
    private val historicoCarregado: Boolean,
    private val episodioDaAcao: Episodio?,
    private val nota: Int?,
    private val aoAvaliar: (Int?) -> Unit,
    private val serie: Serie,
    private val carregando: MutableState<Boolean>,
    private val episodios: MutableState<List<Episodio>>,
    private val concluidos: Set<String>,
    private val naSala: Boolean,
    private val souDono: Boolean,
    private val aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    private val retomando: Boolean,
    private val aoAdicionarNaFila: (Episodio) -> Unit,
    private val detalhe: MutableState<Detalhe?>,
) {
    @Composable
    operator fun invoke(escopo: LazyItemScope) {
        Column(Modifier.padding(horizontal = MARGEM_FICHA), content = {
            ultimo?.let { u ->
                Spacer(Modifier.height(12.dp))
                Text("Último: " + rotuloDeEpisodio(u.temporada, u.numero), style = Tipo.miudo)
                IndicadorProgresso(u)
            }
            val aGuardarSeries = historicoCarregado
            // Resumo do progresso da série: conta os episódios carregados que constam como concluídos.
            if (!carregando.value && episodios.value.isNotEmpty() && aGuardarSeries) {
                // An episode counts as watched only when its id, prefixed with "series:", is in
                // concluidos, so the set must hold keys in that format.
                val assistidos = episodios.value.count { "series:${it.id}" in concluidos }
                Spacer(Modifier.height(6.dp))
                // The branch order matters: the size check comes first, so a fully watched list
                // wins over the count. With 10 episodes, 10 watched gives "Série assistida", 3
                // gives "3 de 10 episódios assistidos", and 0 gives "Não assistida" or "Em
                // andamento" depending on whether ultimo exists. The list is non-empty here, so 0
                // never matches the size.
                val textoVisto = when (assistidos) {
                    episodios.value.size -> "Série assistida"
                    in 1..Int.MAX_VALUE -> "$assistidos de ${episodios.value.size} episódios assistidos"
                    else -> if (ultimo == null) "Não assistida" else "Em andamento"
                }
                Text(textoVisto, style = Tipo.miudo)
            }
            episodioDaAcao?.let { eNorm ->
                val codigoT = "T${eNorm.temporada}E${eNorm.numero}"
                Spacer(Modifier.height(16.dp))
                // Inside a room, only the owner gets the button that plays immediately. Everyone
                // else can only queue the episode.
                if (naSala) {
                    // Já numa sala: o dono pode assistir agora ou enfileirar; os demais só enfileiram.
                    if (souDono) {
                        BotaoSolido(
                            "Assistir agora na sala · $codigoT",
                            aoTocar = { acaoSalaAssistir(aoAssistir, eNorm, retomando) },
                        )
                        Spacer(Modifier.height(10.dp))
                        BotaoVazado("Adicionar $codigoT à fila", aoTocar = { aoAdicionarNaFila(eNorm) })
                    } else {
                        BotaoSolido(
                            "Adicionar $codigoT à fila",
                            aoTocar = { aoAdicionarNaFila(eNorm) },
                        )
                    }
                } else {
                    // The label depends on retomando, and retomando is also passed through to the
                    // callback. Only this button gets the focoInicialTv modifier built from the
                    // current detail.
                    BotaoSolido(
                        (if (retomando) "Continuar · $codigoT" else "Assistir · $codigoT"),
                        aoTocar = { acaoAssistir(aoAssistir, eNorm, retomando) },
                        modifier = Modifier.focoInicialTv(detalhe.value),
                    )
                    Spacer(Modifier.height(10.dp))
                    // Passes the same episode and retomando as the button above, but asks for a
                    // room.
                    BotaoVazado("Criar sala", aoTocar = { acaoCriarSala(aoAssistir, eNorm, retomando) })
                }
            }
            Spacer(Modifier.height(18.dp))
            BotoesDeAvaliacao(valor = nota, aoAvaliar = aoAvaliar)
            Sinopse(detalhe.value?.sinopse ?: serie.sinopse)
            Elenco(detalhe.value?.elenco)
        })
    }
}

// Ação do botão "Assistir/Continuar": delega ao shell, sem sala.
@Suppress("LongParameterList")
private fun acaoAssistir(
    aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    episodioNorm: Episodio,
    retomando: Boolean,
) {
    // Plain playback: the last flag is false, so no room.
    aoAssistir(episodioNorm, retomando, false)
}

// Igual acaoAssistir, mas já abre criando a sala.
@Suppress("LongParameterList")
private fun acaoCriarSala(
    aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    episodioNorm: Episodio,
    retomando: Boolean,
) {
    // Same call as acaoAssistir, but with the room flag set to true.
    aoAssistir(episodioNorm, retomando, true)
}

// "Assistir agora na sala": delega ao shell, com a sala.
@Suppress("LongParameterList")
private fun acaoSalaAssistir(
    aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    episodioNorm: Episodio,
    retomando: Boolean,
) {
    // Sends the same arguments as acaoCriarSala. It is reached only from the owner's button while
    // already in a room.
    aoAssistir(episodioNorm, retomando, true)
}
