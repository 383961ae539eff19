package br.rvplayer.player

import android.app.Activity
import android.app.PictureInPictureParams
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    // Se o aparelho está em modo "Picture-in-Picture".
    private val emPiP = mutableStateOf(false)

    // Um código pedido por um link (https:// ou rvplayer://), vindo de dentro ou de fora.
    // Fica guardado aqui e é entregue à tela.
    private val codigoDeLink = CodigoDeLink()

    /** Lê o link que abriu a tela (ou chegou depois, com o app já aberto). */
    private fun lerCodigo(intent: Intent?) {
        // An intent without data changes nothing, so a code read earlier stays in place. Unknown
        // schemes and hosts are ignored the same way.
        val uri = intent?.data ?: return
        when (uri.scheme) {
            "https" -> uri.toString().conviteDoTexto()?.let { codigoDeLink.sala = it }
            "rvplayer" -> when (uri.host) {
                "parear" -> pedidoDoLink(uri.toString())?.let { codigoDeLink.valor = it }
                "sala" -> uri.toString().conviteDoTexto()?.let { codigoDeLink.sala = it }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this link, not the one that
        // first opened the Activity.
        setIntent(intent)
        lerCodigo(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pede pro app desenhar de ponta a ponta (atrás da barra de status)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // These start before setContent, so they are ready before the first composition.
        CacheDeDetalhes.iniciar(this)
        Fontes.iniciar(this)
        CacheDeCatalogo.iniciar(this)
        Previa.acompanharRede(this)

        // Descobre se é uma Android TV fazendo três verificações:
        // 1) o aparelho avisa que suporta "leanback" (TV)?
        // 2) o aparelho é um Fire TV da Amazon?
        // 3) o modo do sistema é "Television"?
        val tecnicoTv =
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                packageManager.hasSystemFeature("amazon.hardware.fire_tv") ||
                (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
                Configuration.UI_MODE_TYPE_TELEVISION
        // Esta tela também recebe o próprio link de pareamento (deep link rvplayer://parear).
        if (savedInstanceState == null) lerCodigo(intent)

        setContent {
            val tv = tecnicoTv
            TelaTv.ativa = tv
            // Na TV, a densidade é multiplicada pela escala do tamanho escolhido.
            val base = if (tv) TelaTv.tamanho.escala else 1f
            val densidade = LocalDensity.current
            // CompositionLocalProvider é o "portador de contexto": a "variável global" chamada
            // LocalEmPiP passa a valer para toda a árvore abaixo.
            CompositionLocalProvider(
                LocalEmPiP provides emPiP.value,
                LocalEhTv provides tv,
                LocalCodigoDePareamento provides codigoDeLink,
                LocalDensity provides Density(densidade.density * base, densidade.fontScale),
            ) { App() }
        }
    }

    /** O ViewModel do player, que sobrevive a recriações da Activity. */
    private fun player(): PlayerViewModel = ViewModelProvider(this)[PlayerViewModel::class.java]

    // Aqui interceptamos as TECLAS do controle antes de qualquer um ficar sabendo.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Guardamos quais teclas chegam aqui, para diagnóstico.
        DiagnosticoDeTeclas.anotar(event)

        // Em REPOUSO, o toque que acorda a tela é consumido e não age. Ver [Descanso].
        if (event.action == KeyEvent.ACTION_DOWN && Descanso.tecla()) return true

        // Enquanto a voz escuta, o OK / Enter / Select é engolido aqui; soltá-lo encerra a escuta.
        if (OuvinteDeVoz.estado != EstadoDaVoz.PARADO) {
            // Other keys fall through to the normal handling below, even while voice is listening.
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Both press and release are consumed here, so neither reaches the focused
                    // view; only the release stops listening.
                    if (event.action == KeyEvent.ACTION_UP) OuvinteDeVoz.parar()
                    return true
                }
            }
        }

        return when (event.keyCode) {
            // Botão do MICROFONE (e KEYCODE_SEARCH / KEYCODE_ASSIST, que alguns controles mandam):
            // apertar pede a voz, soltar a libera.
            KeyEvent.KEYCODE_VOICE_ASSIST,
            KeyEvent.KEYCODE_ASSIST,
            KeyEvent.KEYCODE_SEARCH -> {
                // repeatCount == 0 makes a held button ask for voice once, not on every
                // auto-repeated ACTION_DOWN.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) PedidoDeVoz.pedir()
                if (event.action == KeyEvent.ACTION_UP) PedidoDeVoz.soltar()
                true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    // A busca do sistema também abre a voz.
    override fun onSearchRequested(): Boolean {
        // super is not called, so the system search UI does not open. Returning true marks the
        // request as handled.
        PedidoDeVoz.pedir()
        return true
    }

    // Ao sair do app com o vídeo tocando, tenta encolher para o modo PiP.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val model = player()
        if (model.podeEntrarEmPiP && model.tocando) {
            // PiP depende do plano da sessão.
            if (!liberado(ViewModelProvider(this)[SessaoViewModel::class.java].plano, Recurso.PIP)) return
            // Dentro do runCatching para não derrubar o app se o sistema recusar.
            runCatching {
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(model.razaoParaPiP()).build()
                )
            }
        }
    }

    // Avisos do sistema de que o app entrou ou saiu do modo PiP. Ao entrar, a orientação
    // volta ao automático.
    override fun onPictureInPictureModeChanged(emModoPiP: Boolean, novaConfig: Configuration) {
        super.onPictureInPictureModeChanged(emModoPiP, novaConfig)
        emPiP.value = emModoPiP
        if (emModoPiP) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
}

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
/**
 * Plain reads and writes of Compose state; a read made during composition subscribes that
 * composition to later changes of the value.
 */
fun telaAtual(state: MutableState<Tela>): Tela = state.value

fun irParaTela(state: MutableState<Tela>, value: Tela) {
    state.value = value
}

private fun lerAba(state: MutableState<Aba>): Aba = state.value

fun appProntoLambda11(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda12(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun lerPedidoDeLiberacao(state: MutableState<PedidoDeLiberacao>): PedidoDeLiberacao = state.value

/** Ao voltar ao app, reapresenta o aparelho e recarrega o plano; o observador sai junto com o efeito. */
private fun DisposableEffectScope.observarRetornoAoApp(owner: LifecycleOwner, sessao: SessaoViewModel): DisposableEffectResult {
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

fun lerFilmeAberto(state: MutableState<Filme?>): Filme? = state.value

fun lerSerieAberta(state: MutableState<Serie?>): Serie? = state.value

fun lerItemDoHistorico(state: MutableState<ItemHistorico?>): ItemHistorico? = state.value

fun appProntoLambda40(state: MutableState<Boolean>): Boolean = state.value

fun appProntoLambda41(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun lerEpisodios(state: MutableState<List<Episodio>>): List<Episodio> = state.value

fun definirListaDeEpisodios(state: MutableState<List<Episodio>>, value: List<Episodio>) {
    state.value = value
}

fun definirNomeDaSerie(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun appProntoLambda46(state: MutableState<String?>): String? = state.value

fun appProntoLambda49(state: MutableState<Cartao?>): Cartao? = state.value

fun appProntoLambda52(state: MutableState<Cartao?>): Cartao? = state.value

fun appProntoLambda55(state: MutableState<Boolean>): Boolean = state.value

fun lerEstadoDaSala(state: State<EstadoSala>): EstadoSala = state.value

fun appProntoLambda56(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun lerTelaOcupada(state: MutableState<TelaOcupada?>): TelaOcupada? = state.value

fun definirTelaOcupada(state: MutableState<TelaOcupada?>, value: TelaOcupada?) {
    state.value = value
}

/** A ação pedida para quando a tela ficar livre. */
private fun lerAcaoAposTelaLivre(state: MutableState<(() -> Unit)?>): (() -> Unit)? = state.value

fun definirAcaoAposTelaLivre(state: MutableState<(() -> Unit)?>, value: (() -> Unit)?) {
    state.value = value
}

fun esperandoTelaAtiva(state: MutableState<Boolean>): Boolean = state.value

fun definirEsperandoTela(state: MutableState<Boolean>, value: Boolean) {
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
    val acao = lerAcaoAposTelaLivre(aposTelaLivre)
    definirTelaOcupada(telaOcupada, null)
    definirAcaoAposTelaLivre(aposTelaLivre, null)
    definirEsperandoTela(esperandoTela, false)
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
            definirTelaOcupada(telaOcupada, ocupada)
            definirAcaoAposTelaLivre(aposTelaLivre, acao)
            definirEsperandoTela(esperandoTela, false)
        }
    }
}

/** Fim do encolhimento: passa o programa ao mini e volta ao início. */
private fun appProntoConcluirMinimizacao(transicao: TransicaoDoPlayer, player: PlayerViewModel, tela: MutableState<Tela>) {
    transicao.entregandoAoMini = true
    player.minimizar()
    irParaTela(tela, Tela.INICIO)
}

fun appProntoIrAoCatalogo(model: PlayerViewModel, state: MutableState<Tela>, ligadoNaSala: Boolean) {
    // Nothing happens on INICIO. On the TV player screen this goes through the TV exit path, which
    // may end the program. Other TV screens just return to the start. Elsewhere the player is
    // minimized first, so the program keeps running in the mini player.
    if (telaAtual(state) != Tela.INICIO) {
        when {
            TelaTv.ativa && telaAtual(state) == Tela.PLAYER -> appProntoSairDoPlayerNaTv(ligadoNaSala, model, state)
            // Na TV não se minimiza: só volta ao início.
            TelaTv.ativa -> irParaTela(state, Tela.INICIO)
            else -> {
                model.minimizar()
                irParaTela(state, Tela.INICIO)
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
                if (telaAtual(state) == Tela.PLAYER) appProntoConcluirMinimizacao(player, model, state)
            }
        animar && model.conteudo != null -> appProntoConcluirMinimizacao(player, model, state)
        else -> {
            model.minimizar()
            irParaTela(state, Tela.INICIO)
        }
    }
}

/** Sair do player no aparelho de TV: fora de uma sala, encerra o programa. */
fun appProntoSairDoPlayerNaTv(ligadoNaSala: Boolean, model: PlayerViewModel, state: MutableState<Tela>) {
    // Inside a room the program is left running, and only the screen changes.
    if (!ligadoNaSala) model.encerrar()
    irParaTela(state, Tela.INICIO)
}

/** Restaura o player, com a animação de expandir quando há vídeo e Movimento não foi reduzido. */
fun appProntoRestaurarAnimado(
    animar: Boolean,
    player: TransicaoDoPlayer?,
    model: PlayerViewModel,
    scope: CoroutineScope,
    state: MutableState<Tela>,
) {
    when {
        // Unlike minimizing, this does not require origem. The steps snap progress to the shrunk
        // end, clear origem and mark expandindo before the player screen is shown. The PLAYER
        // screen therefore first appears collapsed, and expandir then grows it.
        animar && !Movimento.reduzido && player?.alvoDoVideo != null && model.conteudo != null ->
            scope.launch {
                player.progresso.snapTo(1f)
                player.origem = null
                player.expandindo = true
                model.restaurar()
                irParaTela(state, Tela.PLAYER)
                player.expandir()
            }
        else -> {
            model.restaurar()
            irParaTela(state, Tela.PLAYER)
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
private fun ativoEmTelaCheiaSemArrasto(player: TransicaoDoPlayer, state: MutableState<Boolean>): Boolean =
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
                // No celular o programa da sala fica no mini sobre o código; "Abrir o player" leva ao player da sala.
                if (!TelaTv.ativa) player.minimizar()
                irParaTela(tela, Tela.CODIGO)
            }
        }
        // Only the room owner loads content for the room. A member who is not the owner loads
        // nothing and skips the screen check.
        naSala && lerEstadoDaSala(estadoSala).dono ->
            appProntoComTelaLivre(scope, sessao, player, telaOcupada, aposTelaLivre, esperandoTela) {
                client.carregar(conteudo, inicioMs)
                irParaTela(tela, Tela.PLAYER)
            }
        // Na sala sem ser dono: só mostra o player.
        naSala -> irParaTela(tela, Tela.PLAYER)
        else -> sessao.antesDoPlay(conteudo.tipo, false) {
            appProntoComTelaLivre(scope, sessao, player, telaOcupada, aposTelaLivre, esperandoTela) {
                player.tocarSozinho(conteudo, inicioMs)
                irParaTela(tela, Tela.PLAYER)
            }
        }
    }
}

/** "Assistir" no cartão de um arquivo: fora da sala, abre o programa que já passou. */
fun appProntoAssistirArquivo(
    naSala: Boolean,
    sessao: SessaoViewModel,
    serieAberta: MutableState<String?>,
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
    definirNomeDaSerie(serieAberta, null)
    definirListaDeEpisodios(episodios, emptyList())
    appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala, conteudoDoArquivo(cartao, ar), 0L, false)
}

/*
 * Routes user choices (a history entry, a catalog card, a channel program, an episode or the back
 * button) into screen state: opening the player, showing a movie or series sheet, or closing a
 * layer. Almost every entry passes through comPin, which runs the action at once or stores it in
 * pinPendente until the parental PIN is entered. Series playback first fetches the episode list on
 * the given coroutine scope, using an empty list on any exception, and only then calls abrir. All
 * state lives in Compose MutableState holders owned by the caller and written through small
 * definir and ler helpers.
 */
// Marca a série aberta e busca seus episódios em segundo plano; em caso de falha a lista fica vazia.
fun carregarEpisodios(
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    serieId: String,
    nome: String?,
) {
    // The title is set synchronously so the series name shows while loading, but the episode list
    // keeps its previous value until the coroutine replaces it.
    definirTexto(serieAberta, nome)
    scope.launch {
        val lista = try {
            // infoSerie yields a pair and only its second element, the episode list, is kept; any
            // Exception becomes an empty list.
            Fontes.de(conta).infoSerie(serieId).second
        } catch (e: Exception) {
            emptyList()
        }
        definirEpisodios(episodios, lista)
    }
}

/**
 * Returns the action stored by comPin, or null when nothing is waiting.
 */
fun lerAcaoPendente(state: MutableState<(() -> Unit)?>): (() -> Unit)? = state.value

// Executa a ação na hora ou a guarda até o PIN parental ser digitado, quando o cartão pede PIN.
fun comPin(
    sessao: SessaoViewModel,
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao?,
    acao: () -> Unit,
) {
    // A PIN is required only when all four conditions hold: a card is known, the profile has a
    // parental PIN, the session is still locked, and the profile filter flags this card. A null
    // card always runs directly.
    if (cartao != null && sessao.temPinParental && !sessao.parentalDesbloqueado &&
        sessao.filtroDoPerfil.pedePin(cartao)
    ) {
        // Replaces any earlier pending action; comPin itself never executes the stored lambda.
        definirAcaoPendente(pinPendente, acao)
    } else {
        acao()
    }
}

fun retomar(
    catalogo: EstadoCatalogo,
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    sessao: SessaoViewModel,
    naSala: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estadoSala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    historico: ItemHistorico,
    doInicio: Boolean = false,
) {
    // The card is looked up by chaveDoCatalogo; if it is no longer in the catalog, comPin receives
    // null and playback goes ahead without a PIN.
    comPin(sessao, pinPendente, catalogo.porChave[chaveDoCatalogo(historico)]) {
        val conteudo = historico.paraConteudo()
        // doInicio restarts from position 0; otherwise playback resumes at the saved posMs.
        val posMs = if (doInicio) 0L else historico.posMs
        val serieId = conteudo.serieId
        // Only entries with type "series" and a non-empty serieId load episodes; a series entry
        // with a blank id plays directly and leaves the episode list untouched.
        if (conteudo.tipo == "series" && !serieId.isNullOrEmpty()) {
            // The display name prefers serieNome and falls back to titulo.
            definirTexto(serieAberta, conteudo.serieNome ?: conteudo.titulo)
            // Série: carrega os episódios antes de abrir o player
            scope.launch {
                val lista = try {
                    Fontes.de(conta).infoSerie(serieId).second
                } catch (e: Exception) {
                    emptyList()
                }
                definirEpisodios(episodios, lista)
                // abrir runs after definirEpisodios in the same coroutine, so the player opens
                // with the list already set, or with an empty list if the fetch failed.
                appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
                    conteudo, posMs, false)
            }
        } else {
            appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
                conteudo, posMs, false)
        }
    }
}

fun abrirFichaDe(
    catalogo: EstadoCatalogo,
    fichaSerie: MutableState<Serie?>,
    fichaFilme: MutableState<Filme?>,
    sessao: SessaoViewModel,
    pinPendente: MutableState<(() -> Unit)?>,
    historico: ItemHistorico,
) {
    // Series entries map to the series card, so any episode opens its series sheet. For example,
    // serieId "42" gives the key "series:42".
    val chave = if (historico.serieId.isNotBlank()) "series:" + historico.serieId else historico.chave
    // If the card is missing from the catalog, nothing opens and no PIN is requested.
    val cartao = catalogo.porChave[chave] ?: return
    comPin(sessao, pinPendente, cartao) {
        // Every tipo other than "series", including "live", opens a movie sheet.
        if (cartao.tipo == "series") {
            definirSerie(fichaSerie, Serie(cartao.id, cartao.nome, cartao.capa, null, cartao.categoriaId))
        } else {
            definirFilme(fichaFilme, Filme(cartao.id, cartao.nome, cartao.capa, cartao.ext, cartao.categoriaId))
        }
    }
}

fun abrirCartao(
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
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
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao,
) {
    comPin(sessao, pinPendente, cartao) {
        // Live channels play at once from position 0, after clearing the series title and
        // episodes. "movie" opens the movie sheet, and every other tipo opens the series sheet.
        when (cartao.tipo) {
            "live" -> {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
                    cartao.paraConteudo(), 0L, false)
            }
            "movie" -> definirFilme(
                fichaFilme,
                Filme(cartao.id, cartao.nome, cartao.capa, cartao.ext, cartao.categoriaId)
            )
            else -> definirSerie(
                fichaSerie,
                Serie(cartao.id, cartao.nome, cartao.capa, null, cartao.categoriaId)
            )
        }
    }
}

// Toca o cartão sem passar pela ficha: ao vivo e filmes abrem direto; séries retomam do histórico.
private fun assistirDireto(
    scope: CoroutineScope,
    sessao: SessaoViewModel,
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    naSala: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estadoSala: State<EstadoSala>,
    catalogo: EstadoCatalogo,
    pinPendente: MutableState<(() -> Unit)?>,
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    cartao: Cartao,
) {
    // Like abrirCartao, but movies play without their sheet and series resume from history.
    comPin(sessao, pinPendente, cartao) {
        when (cartao.tipo) {
            "live" -> {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
                    cartao.paraConteudo(), 0L, false)
            }
            "movie" -> scope.launch {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
                    cartao.paraConteudo(), 0L, false)
            }
            else -> {
                // History order decides which episode resumes: the first entry with this serieId
                // wins. With no entry, abrirCartao opens the series sheet.
                val historico = sessao.historico.firstOrNull { it.serieId == cartao.id }
                if (historico != null) {
                    // retomar and abrirCartao each repeat the PIN check against the same session
                    // state.
                    retomar(catalogo, scope, serieAberta, conta, episodios, player, client, sessao, naSala, tela,
                        telaOcupada, aposTelaLivre, esperandoTela, estadoSala, pinPendente, historico)
                } else {
                    abrirCartao(serieAberta, episodios, player, client, conta, sessao, naSala, tela, scope, telaOcupada,
                        aposTelaLivre, esperandoTela, estadoSala, fichaFilme, fichaSerie, pinPendente, cartao)
                }
            }
        }
    }
}

/**
 * Returns the card currently held, or null.
 */
fun lerCartao(state: MutableState<Cartao?>): Cartao? = state.value

fun lerTexto(state: MutableState<String?>): String? = state.value

fun lerFilme(state: MutableState<Filme?>): Filme? = state.value

fun lerSerie(state: MutableState<Serie?>): Serie? = state.value

fun lerTela(state: MutableState<Tela>): Tela = state.value

fun definirTela(state: MutableState<Tela>, valor: Tela) {
    state.value = valor
}

fun definirAba(state: MutableState<Aba>, valor: Aba) {
    state.value = valor
}

fun definirTexto(state: MutableState<String?>, valor: String?) {
    state.value = valor
}

fun definirEpisodios(state: MutableState<List<Episodio>>, valor: List<Episodio>) {
    state.value = valor
}

fun definirFilme(state: MutableState<Filme?>, valor: Filme?) {
    state.value = valor
}

fun definirSerie(state: MutableState<Serie?>, valor: Serie?) {
    state.value = valor
}

fun definirAcaoPendente(state: MutableState<(() -> Unit)?>, valor: (() -> Unit)?) {
    state.value = valor
}

private fun aoRetomar(
    catalogo: EstadoCatalogo,
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    sessao: SessaoViewModel,
    naSala: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estadoSala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    it: ItemHistorico,
) {
    // doInicio keeps its default of false, so this always resumes at the saved position.
    retomar(catalogo, scope, serieAberta, conta, episodios, player, client, sessao, naSala, tela, telaOcupada,
        aposTelaLivre, esperandoTela, estadoSala, pinPendente, it)
}

private fun assistirCanal(
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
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
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao,
) {
    // The card plays as live content from 0 whatever its tipo, and the series title and episodes
    // are cleared first.
    comPin(sessao, pinPendente, cartao) {
        definirTexto(serieAberta, null)
        definirEpisodios(episodios, emptyList())
        appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
            cartao.paraConteudo(), 0L, false)
    }
}

private fun assistirProgramaDoCanal(
    naSala: Boolean,
    sessao: SessaoViewModel,
    serieAberta: MutableState<String?>,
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
    pinPendente: MutableState<(() -> Unit)?>,
    canal: Cartao,
    p: NoAr,
) {
    // The PIN decision uses the channel card, not the program p.
    comPin(sessao, pinPendente, canal) {
        appProntoAssistirArquivo(naSala, sessao, serieAberta, episodios, player, client, conta, tela, scope, telaOcupada,
            aposTelaLivre, esperandoTela, estadoSala, canal, p)
    }
}

fun trocarEpisodio(
    player: PlayerViewModel,
    serieAberta: MutableState<String?>,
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
    episodio: Episodio,
) {
    // The result is the open series name, a middle dot and the episode label; with no series open
    // it starts with "" and becomes " · " plus the label.
    val titulo = (lerTexto(serieAberta) ?: "") + " \u00b7 " +
        rotuloDeEpisodio(episodio.temporada, episodio.numero)
    // A missing episode cover falls back to the current content's cover. serieId is inherited from
    // the playing content and is null when the player holds none.
    val capa = episodio.capa ?: player.conteudo?.capa
    val serieId = player.conteudo?.serieId
    // There is no PIN check on this path, and the new episode always starts at 0.
    appProntoAbrir(player, client, conta, sessao, naSala, tela, scope, telaOcupada, aposTelaLivre, esperandoTela, estadoSala,
        Conteudo("series", episodio.id, episodio.ext, titulo, capa, serieId, lerTexto(serieAberta),
            episodio.temporada, episodio.numero),
        0L, false)
}

fun sairDaSala(client: SyncClient, tela: MutableState<Tela>) {
    // The sync session is left before the screen switches to INICIO.
    client.sair()
    definirTela(tela, Tela.INICIO)
}

fun lerBooleano(state: MutableState<Boolean>): Boolean = state.value

private fun definirBooleano(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

// Botão voltar: fecha fichas, minimiza o player, sai da sala, volta à aba inicial e, por último, pede
// confirmação antes de encerrar o app.
private fun aoVoltar(
    abaAtual: Aba,
    abaInicial: Aba,
    activity: Activity?,
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    tela: MutableState<Tela>,
    transicao: TransicaoDoPlayer,
    comAnimacao: Boolean,
    player: PlayerViewModel,
    scope: CoroutineScope,
    naSala: Boolean,
    client: SyncClient,
    aba: MutableState<Aba>,
    sairConfirmar: MutableState<Boolean>,
) {
    // Each press undoes one layer, in this order: movie sheet, series sheet, player, code screen,
    // enter screen, non-initial tab, then exit.
    when {
        lerFilme(fichaFilme) != null -> definirFilme(fichaFilme, null)
        lerSerie(fichaSerie) != null -> definirSerie(fichaSerie, null)
        // The player is minimized rather than closed, keeping playback alive behind the home
        // screen.
        lerTela(tela) == Tela.PLAYER -> appProntoMinimizarAnimado(transicao, comAnimacao, player, scope, naSala, tela)
        // Na TV, sem o mini, voltar do código vai ao início com a sala de pé: "Na sala", no menu, abre o player.
        lerTela(tela) == Tela.CODIGO && TelaTv.ativa -> appProntoIrAoCatalogo(player, tela, naSala)
        lerTela(tela) == Tela.CODIGO -> sairDaSala(client, tela)
        lerTela(tela) == Tela.ENTRAR -> definirTela(tela, Tela.INICIO)
        // The initial tab must be reached before the exit confirmation is offered.
        abaAtual != abaInicial -> definirAba(aba, abaInicial)
        // The first press at the root only sets sairConfirmar, and the next press finishes the
        // activity. A null activity does nothing; AppPronto clears the flag when the tab, the
        // screen or an open sheet changes.
        lerBooleano(sairConfirmar) -> activity?.finish()
        else -> definirBooleano(sairConfirmar, true)
    }
}

/**
 * Builds episode content the way trocarEpisodio does, but the series name, cover fallback and
 * serieId come from s instead of the player. For example, s.nome "Show" gives "Show · " plus the
 * label.
 */
internal fun conteudoDoEpisodio(s: Serie, ep: Episodio): Conteudo =
    Conteudo(
        "series",
        ep.id,
        ep.ext,
        s.nome + " \u00b7 " + rotuloDeEpisodio(ep.temporada, ep.numero),
        ep.capa ?: s.capa,
        s.serieId,
        s.nome,
        ep.temporada,
        ep.numero,
    )

/*
 * Draws two screens: a full-screen loading view and a sheet that says a room was closed. The
 * loading view stacks the brand, a spinning sync indicator and a message in a centred column. The
 * closed-room sheet shows the received reason with a note about the saved point and a return
 * button.
 */
/**
 * O app pronto: o catálogo da lista do perfil, carregado do painel (ou do cache) e filtrado pelo
 * perfil; enquanto chega, a tela de carregamento. Depois, as telas (o início por abas, o código e a
 * entrada de uma sala, o player), as fichas, o mini player e as folhas por cima.
 */
@Composable
internal fun AppPronto(sessao: SessaoViewModel) {
    val conta = sessao.conta ?: return
    val catalogo = remember(conta) { EstadoCatalogo() }
    LaunchedEffect(catalogo) { catalogo.carregar(conta) }
    val filtro = sessao.filtroDoPerfil
    LaunchedEffect(catalogo, filtro) { catalogo.aplicarFiltro(filtro) }
    if (catalogo.carregando) {
        TelaCarregandoConteudo(sessao.perfil?.nome)
        return
    }

    val ctx = LocalContext.current
    val player: PlayerViewModel = viewModel()
    val sync = sessao.sync
    val estado = sync.estado.collectAsState()
    val naSala = estado.value.codigo != null
    val escopo = rememberCoroutineScope()
    val cacheEpg = remember(conta) { CacheDeEpg() }
    val transicao = remember { TransicaoDoPlayer() }
    val cantos = remember { CantosDosFlutuantes(ctx) }
    val estadosDasTelas = rememberSaveableStateHolder()
    val abaInicial = remember { Prefs.abaInicial(ctx) ?: Aba.INICIO }
    val aba = rememberSaveable { mutableStateOf(abaInicial) }
    val tela = rememberSaveable { mutableStateOf(Tela.INICIO) }
    val filmeAberto = remember { mutableStateOf<Filme?>(null) }
    val serieAberta = remember { mutableStateOf<Serie?>(null) }
    val nomeSerieAtual = remember { mutableStateOf<String?>(null) }
    val episodiosDaSerie = remember { mutableStateOf<List<Episodio>>(emptyList()) }
    val telaOcupada = remember { mutableStateOf<TelaOcupada?>(null) }
    val aposTelaLivre = remember { mutableStateOf<(() -> Unit)?>(null) }
    val esperandoTela = remember { mutableStateOf(false) }
    val acaoAposPin = remember { mutableStateOf<(() -> Unit)?>(null) }
    val erroPin = remember { mutableStateOf<String?>(null) }
    val tremorPin = remember { mutableIntStateOf(0) }
    val menuContinuar = remember { mutableStateOf<ItemHistorico?>(null) }
    val escolhaPorMim = remember { mutableStateOf(false) }
    val confirmarLimpeza = remember { mutableStateOf(false) }
    val liberarNaTv = remember { mutableStateOf<PedidoDeLiberacao?>(null) }
    val folhaNoConteudo = remember { mutableStateOf(false) }
    val canalAberto = remember { mutableStateOf<Cartao?>(null) }
    val salvandoEmLista = remember { mutableStateOf<Cartao?>(null) }
    val sairConfirmar = remember { mutableStateOf(false) }
    LaunchedEffect(aba.value, tela.value, filmeAberto.value, serieAberta.value) { sairConfirmar.value = false }

    // Ao voltar ao app, reapresenta o aparelho e relê o plano.
    val dono = LocalLifecycleOwner.current
    DisposableEffect(dono, sessao) { observarRetornoAoApp(dono, sessao) }
    // Um link de pareamento (rvplayer://parear) abre a liberação da TV; um convite, a sala.
    val codigoDeLink = LocalCodigoDePareamento.current
    LaunchedEffect(codigoDeLink.valor) {
        codigoDeLink.valor?.let { liberarNaTv.value = it; codigoDeLink.valor = null }
    }
    LaunchedEffect(codigoDeLink.sala) {
        codigoDeLink.sala?.let { convite ->
            sync.entrarNaSala(convite)
            tela.value = Tela.ENTRAR
            codigoDeLink.sala = null
        }
    }

    // Esperando uma tela: confere de novo a cada SINAL_DE_TELA_MS e, livre uma, começa o que esperava.
    LaunchedEffect(esperandoTelaAtiva(esperandoTela)) {
        while (esperandoTelaAtiva(esperandoTela)) {
            delay(SINAL_DE_TELA_MS)
            if (sessao.conferirTelas(player.conteudo != null) == null) appProntoSoltarTela(aposTelaLivre, telaOcupada, esperandoTela, true)
        }
    }

    val acoesTv = AcoesTv(
        abrirCartao = { cartao ->
            abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo,
                telaOcupada, aposTelaLivre, esperandoTela, estado, filmeAberto, serieAberta, acaoAposPin, cartao)
        },
        assistir = { cartao ->
            assistirDireto(escopo, sessao, nomeSerieAtual, episodiosDaSerie, player, sync, conta, naSala, tela,
                telaOcupada, aposTelaLivre, esperandoTela, estado, catalogo, acaoAposPin, filmeAberto, serieAberta, cartao)
        },
        retomar = { item ->
            aoRetomar(catalogo, escopo, nomeSerieAtual, conta, episodiosDaSerie, player, sync, sessao, naSala, tela,
                telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, item)
        },
        menuContinuar = { menuContinuar.value = it },
        menuRapido = { salvandoEmLista.value = it },
        salvarEmLista = { salvandoEmLista.value = it },
        abrirCanal = { cartao ->
            assistirCanal(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo,
                telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, cartao)
        },
        detalharCanal = { canalAberto.value = it },
        escolhaPorMim = { escolhaPorMim.value = true },
        entrarEmSala = { tela.value = if (naSala) Tela.PLAYER else Tela.ENTRAR },
        abrirArquivo = { canal, ar ->
            assistirProgramaDoCanal(naSala, sessao, nomeSerieAtual, episodiosDaSerie, player, sync, conta, tela, escopo,
                telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, canal, ar)
        },
    )
    val telaDoPlayer: @Composable (TransicaoDoPlayer?) -> Unit = { minimizacao ->
        val episodios = episodiosDaSerie.value
        PlayerScreen(
            conta = conta,
            sync = sync,
            sessao = sessao,
            episodios = episodios,
            proximoEpisodio = player.conteudo?.let { atual ->
                episodios.dropWhile { it.id != atual.streamId }.drop(1).firstOrNull()
            },
            canais = catalogo.canais,
            categoriasAoVivo = catalogo.categoriasAoVivo,
            cacheEpg = cacheEpg,
            aoTrocarCanal = acoesTv.abrirCanal,
            aoTrocarEpisodio = { ep ->
                trocarEpisodio(player, nomeSerieAtual, sync, conta, sessao, naSala, tela, escopo, telaOcupada,
                    aposTelaLivre, esperandoTela, estado, ep)
            },
            aoAbrirCartao = acoesTv.abrirCartao,
            aoSalvarEmLista = { salvandoEmLista.value = it },
            minimizacao = minimizacao,
            aoSair = { appProntoIrAoCatalogo(player, tela, naSala) },
        )
    }
    val camadaNoCelular = !TelaTv.ativa

    BackHandler {
        aoVoltar(aba.value, abaInicial, ctx as? Activity, filmeAberto, serieAberta, tela, transicao,
            !Movimento.reduzido, player, escopo, naSala, sync, aba, sairConfirmar)
    }

    // O catálogo por chave vale para todas as telas do app pronto (capas, favoritos, Sua lista).
    CompositionLocalProvider(LocalCatalogoPorChave provides catalogo.porChave) { Box(Modifier.fillMaxSize()) {
        AnimatedContent(tela.value, label = "tela") { atual ->
            with(
                TransicaoDeTelas(
                    estadosDasTelas, catalogo, sessao, aba.value, naSala, player, acoesTv, camadaNoCelular, escopo,
                    sync, telaDoPlayer, aba, conta, cacheEpg, estado, tela, confirmarLimpeza, liberarNaTv,
                    folhaNoConteudo, filmeAberto, serieAberta, transicao, nomeSerieAtual, episodiosDaSerie,
                    telaOcupada, aposTelaLivre, esperandoTela, acaoAposPin, menuContinuar, escolhaPorMim, canalAberto,
                )
            ) { invoke(atual) }
        }

        // A ficha do filme ou da série aberta, por cima da aba.
        AnimatedContent(filmeAberto.value ?: serieAberta.value, label = "ficha") { alvo ->
            AppProntoConteudoAnimado(
                catalogo, sessao, sessao.historico.associate { it.chave to it.posMs }, conta, naSala, sync, player, escopo, estado, salvandoEmLista,
                filmeAberto, nomeSerieAtual, episodiosDaSerie, tela, telaOcupada, aposTelaLivre, esperandoTela,
                serieAberta, acaoAposPin,
            )(this, alvo)
        }

        // O mini player, no celular, enquanto a tela é outra.
        if (camadaNoCelular) {
            CamadaFlutuante(
                player = player,
                cantos = cantos,
                barraVisivel = tela.value == Tela.INICIO && !folhaNoConteudo.value,
                mostrarMini = tela.value != Tela.PLAYER && player.conteudo != null,
                aoRestaurar = { appProntoRestaurarAnimado(camadaNoCelular, transicao, player, escopo, tela) },
            )
        }

        // Um título de categoria bloqueada espera o PIN parental.
        acaoAposPin.value?.let { acao ->
            Janela(aoFechar = { acaoAposPin.value = null; erroPin.value = null }) {
                JanelaPin(sessao, acao, erroPin, tremorPin, acaoAposPin)(this)
            }
        }
        telaOcupada.value?.let { ocupada ->
            FolhaTelaOcupada(
                ocupada = ocupada,
                esperando = esperandoTela.value,
                aoEsperar = { esperandoTela.value = true },
                aoAssistirMesmoAssim = { appProntoSoltarTela(aposTelaLivre, telaOcupada, esperandoTela, true) },
                aoFechar = { appProntoSoltarTela(aposTelaLivre, telaOcupada, esperandoTela, false) },
            )
        }
        menuContinuar.value?.let { item ->
            FolhaDoContinuar(
                item = item,
                aoRecomecar = {
                    retomar(catalogo, escopo, nomeSerieAtual, conta, episodiosDaSerie, player, sync, sessao, naSala,
                        tela, telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, item, doInicio = true)
                },
                aoVerPagina = { abrirFichaDe(catalogo, serieAberta, filmeAberto, sessao, acaoAposPin, item) },
                aoLimpar = { sessao.alternarVisto(item.paraConteudo(), false) },
                aoFechar = { menuContinuar.value = null },
            )
        }
        if (confirmarLimpeza.value) {
            FolhaLimparHistorico(
                nomeDoPerfil = sessao.perfil?.nome,
                quantos = sessao::quantasSeriamLimpas,
                aoLimpar = sessao::limparHistorico,
                aoFechar = { confirmarLimpeza.value = false },
            )
        }
        liberarNaTv.value?.let { pedido ->
            FolhaLiberarNaTv(
                pedido,
                sessao.perfil?.takeIf { sessao.perfilTemLista(it) }?.nome,
                LacrarListaRef(sessao),
                sessao.limiteDeAparelhos,
            ) { liberarNaTv.value = null }
        }
        canalAberto.value?.let { canal ->
            FolhaDoCanal(
                canal = canal,
                conta = conta,
                cache = cacheEpg,
                favorito = canal.chave in sessao.favoritos,
                aoFavoritar = { sessao.alternarFavorito(canal.chave) },
                aoAssistir = { canalAberto.value = null; acoesTv.abrirCanal(canal) },
                aoFechar = { canalAberto.value = null },
                aoAbrirArquivo = { ar -> canalAberto.value = null; acoesTv.abrirArquivo(canal, ar) },
                diasLiberados = diasDoGuia(sessao.plano),
                aoPedirSemana = { sessao.pedirPlano(Recurso.GUIA_7_DIAS) },
            )
        }
        if (escolhaPorMim.value) {
            FolhaEscolhaPorMim(
                catalogo = catalogo.filmes + catalogo.series,
                vistos = sessao.concluidos,
                emAndamento = sessao.historico.mapTo(HashSet(), ::chaveDoCatalogo),
                preferidas = sessao.favoritos,
                nomeDaCategoria = { id ->
                    (catalogo.categoriasFilmes + catalogo.categoriasSeries).firstOrNull { it.id == id }?.nome.orEmpty()
                },
                aoAbrir = { escolhaPorMim.value = false; acoesTv.abrirCartao(it) },
                aoFechar = { escolhaPorMim.value = false },
            )
        }
        salvandoEmLista.value?.let { cartao ->
            FolhaSalvarEmLista(
                titulo = cartao.nome,
                listas = sessao.listas,
                chave = cartao.chave,
                aoAlternar = { listaId, marcar ->
                    sessao.alternarNaLista(listaId, cartao.chave, marcar, cartao.nome, cartao.capa.orEmpty())
                },
                aoCriar = { nome, terminou -> sessao.criarLista(nome, terminou) },
                aoFechar = { salvandoEmLista.value = null },
            )
        }
        // A sala acabou: o motivo, e o ponto salvo em Continuar.
        estado.value.aviso?.let { motivo -> AvisoDeFechamento(motivo) { sync.reconhecerFechamento() } }
    } }
}

/** Tela de carregamento do catálogo; cita de quem é o catálogo quando esse nome é conhecido. */
@Composable
private fun TelaCarregandoConteudo(incompleto: String?) {
    Box(
        Modifier.fillMaxSize().background(Cores.fundo),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Marca()
            Spacer(Modifier.height(26.dp))
            IndicadorSync(0L, tamanho = 34.dp, fixo = true)
            Spacer(Modifier.height(16.dp))
            // When incompleto is null the name is dropped, giving just "Carregando o catálogo".
            Text(
                if (incompleto != null) "Carregando o catálogo de $incompleto"
                else "Carregando o catálogo",
                style = Tipo.miudo,
            )
        }
    }
}

/**
 * Aviso de que a sala foi encerrada, com o motivo recebido; o ponto em que pararam
 * segue salvo em "Continuar assistindo".
 */
@Composable
internal fun AvisoDeFechamento(motivo: String, aoFechar: () -> Unit) {
    // aoFechar goes to Folha and to the button below, so both routes run the same callback.
    Folha(aoFechar) {
        Text("Sala encerrada", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(8.dp))
        // The reason is joined directly to text that starts with a space, so motivo should carry
        // its own closing punctuation. For example, "O anfitrião saiu." becomes "O anfitrião saiu.
        // O ponto…".
        Text(
            motivo + " O ponto em que vocês pararam está salvo em Continuar assistindo.",
            style = Tipo.apoio,
        )
        Spacer(Modifier.height(20.dp))
        BotaoSolido("Voltar ao catálogo", aoTocar = aoFechar)
    }
}
