/*
 * Screen routing and playback start for the app's main flow, driven by Compose state that callers
 * own and pass in. appProntoAbrir binds the player to the session and picks a path: create a room,
 * load into the current room, or play alone. Each path that starts content goes through
 * appProntoComTelaLivre, which asks the session about screen limits in a coroutine and, if a
 * screen is busy, parks the action in aposTelaLivre until appProntoSoltarTela releases or drops
 * it. Minimize and restore share the Tela state with a TransicaoDoPlayer, whose progresso runs
 * from 0f (expanded) toward 1f (shrunk). On TV there is no mini player, so leaving the player goes
 * to the start screen instead.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plain reads and writes of Compose state; a read made during composition subscribes that
 * composition to later changes of the value.
 */
fun appProntoLambda5(state: MutableState<Tela>): Tela = state.value

private fun appProntoLambda8(state: MutableState<Aba>): Aba = state.value

fun appProntoLambda11(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda12(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun appProntoLambda14(state: MutableState<PedidoDeLiberacao>): PedidoDeLiberacao = state.value

/** Ao voltar ao app, reapresenta o aparelho e recarrega o plano; o observador sai junto com o efeito. */
private fun DisposableEffectScope.appProntoLambda21Lambda20(owner: LifecycleOwner, sessao: SessaoViewModel): DisposableEffectResult {
    // A single observer instance is kept so onDispose removes exactly what was added; without the
    // removal, the session would still be called after the effect leaves composition.
    val observer = LifecycleEventObserver { _, evento ->
        if (evento == Lifecycle.Event.ON_RESUME) {
            sessao.apresentarAparelho()
            sessao.recarregarPlano()
            sessao.aoVoltarProApp()
        }
    }
    owner.lifecycle.addObserver(observer)
    return onDispose { owner.lifecycle.removeObserver(observer) }
}

fun appProntoLambda31(state: MutableState<Filme?>): Filme? = state.value

fun appProntoLambda34(state: MutableState<Serie?>): Serie? = state.value

fun appProntoLambda37(state: MutableState<ItemHistorico?>): ItemHistorico? = state.value

fun appProntoLambda40(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda41(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun appProntoLambda43(state: MutableState<List<Episodio>>): List<Episodio> = state.value

private fun appProntoLambda46(state: MutableState<String?>): String? = state.value

fun appProntoLambda49(state: MutableState<Cartao?>): Cartao? = state.value

fun appProntoLambda52(state: MutableState<Cartao?>): Cartao? = state.value

fun appProntoLambda55(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda56(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun appProntoLambda68(state: MutableState<TelaOcupada?>): TelaOcupada? = state.value

/** A ação pedida para quando a tela ficar livre. */
private fun appProntoLambda71(state: MutableState<(() -> Unit)?>): (() -> Unit)? = state.value

fun appProntoLambda74(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda75(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Limpa o aviso de tela ocupada e, se pedido, executa a ação que esperava a tela. */
fun appProntoSoltarTela(
    aposTelaLivre: MutableState<(() -> Unit)?>,
    telaOcupada: MutableState<TelaOcupada?>,
    esperandoTela: MutableState<Boolean>,
    executar: Boolean,
) {
    // The pending action is read before aposTelaLivre is cleared, or it would be lost. It runs
    // only after all three states are reset, so anything the action sets is not overwritten by the
    // reset. With executar false, the action is simply discarded.
    val acao = appProntoLambda71(aposTelaLivre)
    appProntoLambda69(telaOcupada, null)
    appProntoLambda72(aposTelaLivre, null)
    appProntoLambda75(esperandoTela, false)
    if (executar && acao != null) {
        acao()
    }
}

/** Executa a ação se houver tela livre; senão guarda a ação e mostra qual tela está ocupada. */
private fun appProntoComTelaLivre(
    scope: CoroutineScope,
    sessao: SessaoViewModel,
    player: PlayerViewModel,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    acao: () -> Unit,
) {
    // conferirTelas learns whether the player already holds content; a null answer means a screen
    // is free. While a screen is busy, each new call replaces the parked action, so only the most
    // recent one survives.
    scope.launch {
        val ocupada = sessao.conferirTelas(player.conteudo != null)
        if (ocupada == null) {
            acao()
        } else {
            appProntoLambda69(telaOcupada, ocupada)
            appProntoLambda72(aposTelaLivre, acao)
            appProntoLambda75(esperandoTela, false)
        }
    }
}

/** Fim do encolhimento: passa o programa ao mini e volta ao início. */
private fun appProntoConcluirMinimizacao(transicao: TransicaoDoPlayer, player: PlayerViewModel, tela: MutableState<Tela>) {
    transicao.entregandoAoMini = true
    player.minimizar()
    appProntoLambda6(tela, Tela.INICIO)
}

fun appProntoIrAoCatalogo(model: PlayerViewModel, state: MutableState<Tela>, ligadoNaSala: Boolean) {
    // Nothing happens on INICIO. On the TV player screen this goes through the TV exit path, which
    // may end the program. Other TV screens just return to the start. Elsewhere the player is
    // minimized first, so the program keeps running in the mini player.
    if (appProntoLambda5(state) != Tela.INICIO) {
        when {
            TelaTv.ativa && appProntoLambda5(state) == Tela.PLAYER -> appProntoSairDoPlayerNaTv(ligadoNaSala, model, state)
            // Na TV não se minimiza: só volta ao início.
            TelaTv.ativa -> appProntoLambda6(state, Tela.INICIO)
            else -> {
                model.minimizar()
                appProntoLambda6(state, Tela.INICIO)
            }
        }
    }
}

/** Minimiza em animação, quando há vídeo para encolher e Movimento não foi reduzido.
 * Sem isso, minimiza na hora. */
fun appProntoMinimizarAnimado(
    player: TransicaoDoPlayer,
    animar: Boolean,
    model: PlayerViewModel,
    scope: CoroutineScope,
    ligadoNaSala: Boolean,
    state: MutableState<Tela>,
) {
    // The TV check comes first, so animar is ignored there and no transition fields are touched.
    if (TelaTv.ativa) {
        appProntoSairDoPlayerNaTv(ligadoNaSala, model, state)
        return
    }
    // The shrink animation needs both a start and a target for the video. Missing either one means
    // no animation.
    val temVideo = player.origem != null && player.alvoDoVideo != null
    when {
        // Example: animar true, Movimento.reduzido true and content present skips the animated
        // branch and takes the second one, handing over to the mini at once. Without animar or
        // content, the transition is left untouched.
        animar && !Movimento.reduzido && model.conteudo != null && temVideo ->
            scope.launch {
                // Termina de encolher antes de entregar ao mini.
                player.animarAte(1f)
                // While animarAte suspends, the user may have left the player. This check keeps a
                // late finish from minimizing and forcing INICIO on top of another screen.
                if (appProntoLambda5(state) == Tela.PLAYER) appProntoConcluirMinimizacao(player, model, state)
            }
        animar && model.conteudo != null -> appProntoConcluirMinimizacao(player, model, state)
        else -> {
            model.minimizar()
            appProntoLambda6(state, Tela.INICIO)
        }
    }
}

/** Sair do player no aparelho de TV: fora de uma sala, encerra o programa. */
fun appProntoSairDoPlayerNaTv(ligadoNaSala: Boolean, model: PlayerViewModel, state: MutableState<Tela>) {
    // Inside a room the program is left running, and only the screen changes.
    if (!ligadoNaSala) model.encerrar()
    appProntoLambda6(state, Tela.INICIO)
}

/** Restaura o player, com a animação de expandir quando há vídeo e Movimento não foi reduzido. */
fun appProntoRestaurarAnimado(
    animar: Boolean,
    player: TransicaoDoPlayer,
    model: PlayerViewModel,
    scope: CoroutineScope,
    state: MutableState<Tela>,
) {
    when {
        // Unlike minimizing, this does not require origem. The steps snap progress to the shrunk
        // end, clear origem and mark expandindo before the player screen is shown. The PLAYER
        // screen therefore first appears collapsed, and expandir then grows it.
        animar && !Movimento.reduzido && player.alvoDoVideo != null && model.conteudo != null ->
            scope.launch {
                player.progresso.snapTo(1f)
                player.origem = null
                player.expandindo = true
                model.restaurar()
                appProntoLambda6(state, Tela.PLAYER)
                player.expandir()
            }
        else -> {
            model.restaurar()
            appProntoLambda6(state, Tela.PLAYER)
        }
    }
}

private fun appProntoLambda83(state: MutableState<Boolean>): Boolean = state.value

private fun appProntoLambda84(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * True only when the flag is set, the transition sits fully expanded at exactly 0f, and no drag is
 * under way.
 */
private fun appProntoLambda87Lambda86(player: TransicaoDoPlayer, state: MutableState<Boolean>): Boolean =
    appProntoLambda83(state) && player.progresso.value == 0f && !player.arrastando

/** Liga o player à sessão e abre o conteúdo: cria a sala, carrega nela ou toca sozinho. */
fun appProntoAbrir(
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    sessao: SessaoViewModel,
    naSala: Boolean,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estadoSala: State<EstadoSala>,
    conteudo: Conteudo,
    inicioMs: Long,
    paraChamar: Boolean,
) {
    // Binding happens on every open, before any branch, including the one that only shows the
    // player. Progress and completion reports go to the session.
    player.ligar(client, conta, sessao::anotarProgresso, sessao::marcarConcluido)
    when {
        // Creating a room needs paraChamar outside a room and passes a premium check for
        // CRIAR_SALA before the screen check. It ends on CODIGO rather than PLAYER.
        paraChamar && !naSala -> sessao.exigePremium(Recurso.CRIAR_SALA) {
            appProntoComTelaLivre(scope, sessao, player, telaOcupada, aposTelaLivre, esperandoTela) {
                client.criarSala(conteudo, inicioMs)
                appProntoLambda6(tela, Tela.CODIGO)
            }
        }
        // Only the room owner loads content for the room. A member who is not the owner loads
        // nothing and skips the screen check.
        naSala && appProntoLambda57(estadoSala).dono ->
            appProntoComTelaLivre(scope, sessao, player, telaOcupada, aposTelaLivre, esperandoTela) {
                client.carregar(conteudo, inicioMs)
                appProntoLambda6(tela, Tela.PLAYER)
            }
        // Na sala sem ser dono: só mostra o player.
        naSala -> appProntoLambda6(tela, Tela.PLAYER)
        else -> sessao.antesDoPlay(conteudo.tipo, false) {
            appProntoComTelaLivre(scope, sessao, player, telaOcupada, aposTelaLivre, esperandoTela) {
                player.tocarSozinho(conteudo, inicioMs)
                appProntoLambda6(tela, Tela.PLAYER)
            }
        }
    }
}

/** "Assistir" no cartão de um arquivo: fora da sala, abre o programa que já passou. */
fun appProntoAssistirArquivo(
    naSala: Boolean,
    sessao: SessaoViewModel,
    state: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estadoSala: State<EstadoSala>,
    cartao: Cartao,
    ar: NoAr,
) {
    // Inside a room this only warns. Past this point naSala is false and paraChamar is passed as
    // false, so appProntoAbrir always takes the solo branch from the start position 0.
    if (naSala) {
        sessao.avisos.mostrar("Programas que já passaram tocam fora da sala")
        return
    }
    appProntoLambda47(state, null)
    appProntoLambda44(episodios, emptyList())
    appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala, conteudoDoArquivo(cartao, ar), 0L, false)
}
