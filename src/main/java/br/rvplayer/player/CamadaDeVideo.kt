package br.rvplayer.player

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import kotlin.random.Random

/** Quanto o trailer precisa seguir tocando antes de a cena aparecer. */
private const val ESPERA_DO_TRAILER_MS = 2_200

// Origem declarada à página do trailer; um domínio ainda não preenchido cai no padrão.
private val ORIGEM_DO_TRAILER = "https://" +
    (BuildConfig.RV_DOMINIO.takeUnless { it.contains("PREENCHER") } ?: "").ifEmpty { "trailer.example" }

/** Quanto tempo cada pedaço da prévia toca. */
const val INTERVALO_DOS_PEDACOS_MS = 15_000L

/** Quantos pedaços de um mesmo conteúdo a prévia toca antes de parar. */
const val PEDACOS_POR_PREVIA = 4

/** Quanto o vídeo do trailer é ampliado além da janela. */
private const val SOBRA_DO_TRAILER = 1.32

/**
 * Se a prévia pode tocar: nunca com movimento reduzido ou com o player tocando;
 * na TV, conforme a opção da TV; no celular, conforme a opção do celular e a rede.
 */
internal fun previaPermitida(
    ehTv: Boolean,
    ligadaNaTv: Boolean,
    noCelular: PreviaNoCelular,
    redeSemLimite: Boolean,
    reduzido: Boolean,
    playerTocando: Boolean,
): Boolean {
    // Reduced motion and a playing player override every other option.
    if (reduzido) return false
    if (playerTocando) return false
    return if (ehTv) {
        ligadaNaTv
    } else {
        when (noCelular) {
            PreviaNoCelular.NUNCA -> false
            // In this mode the phone previews only on an unmetered network.
            PreviaNoCelular.WIFI -> redeSemLimite
            PreviaNoCelular.SEMPRE -> true
        }
    }
}

/** [previaPermitida] com as opções e o estado atuais. */
@Composable
fun previaPermitidaAgora(): Boolean {
    val ehTv = LocalEhTv.current
    return previaPermitida(
        ehTv = ehTv,
        ligadaNaTv = Previa.ligadaNaTv,
        noCelular = Previa.noCelular,
        redeSemLimite = Previa.redeSemLimite,
        reduzido = Movimento.reduzido,
        playerTocando = Previa.playerTocando,
    )
}

/**
 * O episódio sorteado para a prévia de uma série. A semente fixa faz o mesmo
 * cartão sortear sempre o mesmo episódio.
 */
internal fun episodioDaPrevia(episodios: List<Episodio>, semente: Int): Episodio? =
    if (episodios.isEmpty()) null else episodios[Random(semente).nextInt(episodios.size)]

/**
 * A prévia de um cartão: o trailer do YouTube, se houver um; senão, pedaços do
 * próprio conteúdo (do filme, ou de um episódio sorteado da série).
 */
@Composable
fun CamadaDeVideo(
    cartao: Cartao,
    conta: Conta?,
    ativa: Boolean,
    modifier: Modifier = Modifier,
    pausada: Boolean = false,
    onEstado: (EstadoDaPrevia) -> Unit = {},
) {
    // Effects and callbacks read the latest onEstado without restarting.
    val avisar = rememberUpdatedState(onEstado)
    // A prévia só toca enquanto a tela está em RESUMED.
    val visivel = LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
        .isAtLeast(Lifecycle.State.RESUMED)
    // Na TV a prévia é sempre muda.
    val comSom = !LocalEhTv.current && Previa.comSom

    // This reports PARADA once each time this branch is entered. Nothing below is composed, so
    // state remembered further down is dropped.
    if (!(ativa && visivel && previaPermitidaAgora()) || (cartao.tipo != "movie" && cartao.tipo != "series")) {
        LaunchedEffect(Unit) { avisar.value(EstadoDaPrevia.PARADA) }
        return
    }

    val detalhe = CacheDeDetalhes.de(cartao.chave)
    val trailer = idDoYoutube(detalhe?.trailer)
    val trailerFalhou = remember(cartao.chave) { mutableStateOf(false) }
    val buscouEpisodio = remember(cartao.chave) { mutableStateOf(false) }

    // Sem trailer (ou com o trailer falho), a série toca um episódio sorteado.
    val episodioDaSerie = produceState<Episodio?>(null, cartao.chave, trailer, trailerFalhou.value) {
        // This resets first, so an episode from the previous card or trailer state is never shown
        // while the new fetch runs.
        value = null
        // Episodes are fetched only for a series with no usable trailer and with an account.
        // Because trailerFalhou is a key, a trailer failure starts the fetch.
        if (cartao.tipo != "series" || (trailer != null && !trailerFalhou.value) || conta == null) {
            return@produceState
        }
        val lista = CacheDeDetalhes.garantirEpisodios(conta, cartao)
        // The seed comes from the card key, so a list of the same size always yields the same
        // episode for that card.
        value = episodioDaPrevia(lista.orEmpty(), cartao.chave.hashCode())
        // This separates "still fetching" from "the series has no episodes", which the state
        // report below relies on.
        buscouEpisodio.value = true
    }

    Box(modifier) {
        if (trailer != null && !trailerFalhou.value) {
            // Keying by card gives a new card a fresh comecou and a new WebView instead of reusing
            // the old page.
            key(cartao.chave) {
                val comecou = remember { mutableStateOf(false) }
                LaunchedEffect(comecou.value) {
                    avisar.value(if (comecou.value) EstadoDaPrevia.TOCANDO else EstadoDaPrevia.CARREGANDO)
                }
                TrailerDoYoutube(
                    id = trailer,
                    comSom = comSom,
                    aoTocarNoTempo = { if (it) comecou.value = true },
                    aoFalhar = { trailerFalhou.value = true },
                    pausada = pausada,
                )
            }
        } else if (conta != null && !Previa.playerOcupado) {
            if (cartao.tipo == "movie") {
                key(cartao.chave) {
                    TrechoEmPedacos(conta, cartao.paraConteudo(), comSom, pausada, avisar.value)
                }
            } else {
                val episodio = episodioDaSerie.value
                if (episodio == null) {
                    // Ainda buscando os episódios, ou a série não tem nenhum.
                    LaunchedEffect(buscouEpisodio.value) {
                        avisar.value(if (buscouEpisodio.value) EstadoDaPrevia.PARADA else EstadoDaPrevia.CARREGANDO)
                    }
                } else {
                    // The episode id is part of the key, so a different draw builds a new player.
                    key(cartao.chave, episodio.id) {
                        TrechoEmPedacos(conta, conteudoDoEpisodioDaPrevia(cartao, episodio), comSom, pausada, avisar.value)
                    }
                }
            }
        } else {
            LaunchedEffect(Unit) { avisar.value(EstadoDaPrevia.PARADA) }
        }
    }
}

/** O conteúdo de um episódio para a prévia da série. */
private fun conteudoDoEpisodioDaPrevia(serie: Cartao, ep: Episodio) =
    Conteudo("series", ep.id, ep.ext, serie.nome, serieId = serie.id)

/** A cena aparece, com um fade, só quando [visivel]. */
@Composable
fun Modifier.entrarQuandoTocar(visivel: Boolean): Modifier {
    val alfa by animateFloatAsState(
        targetValue = if (visivel) 1f else 0f,
        animationSpec = Movimento.entrada(),
        label = "previa",
    )
    return graphicsLayer { this.alpha = alfa }
}

/**
 * O conteúdo tocado num ExoPlayer, mudo de início, em pedaços de
 * [INTERVALO_DOS_PEDACOS_MS], cada um num ponto sorteado; para depois de
 * [PEDACOS_POR_PREVIA] pedaços.
 */
@Composable
private fun TrechoEmPedacos(
    conta: Conta,
    conteudo: Conteudo,
    comSom: Boolean,
    pausada: Boolean,
    aoEstado: (EstadoDaPrevia) -> Unit,
) {
    val contexto = LocalContext.current
    val aoEstadoAtual = rememberUpdatedState(aoEstado)
    val pausadaAtual = rememberUpdatedState(pausada)
    // O pedaço atual está tocando (a cena fica visível).
    val tocando = remember { mutableStateOf(false) }
    // Já tocou alguma vez.
    val jaComeçou = remember { mutableStateOf(false) }
    // O último pedaço acabou.
    val encerrada = remember { mutableStateOf(false) }
    val player = remember {
        ExoPlayer.Builder(contexto).build().apply {
            // Playback starts muted, and the effect below sets the volume from comSom.
            volume = 0f
            repeatMode = Player.REPEAT_MODE_OFF
            val url = Fontes.de(conta).urlDeVideo(conteudo)
            if (url != null) setMediaItem(MediaItem.fromUri(url))
            prepare()
        }
    }
    // This latches, so the reported state stays TOCANDO during the gaps between pieces even though
    // tocando briefly goes false.
    LaunchedEffect(tocando.value) { if (tocando.value) jaComeçou.value = true }
    LaunchedEffect(jaComeçou.value, encerrada.value) {
        aoEstadoAtual.value(
            when {
                // An ended preview reports PARADA even if it had started before.
                encerrada.value -> EstadoDaPrevia.PARADA
                jaComeçou.value -> EstadoDaPrevia.TOCANDO
                else -> EstadoDaPrevia.CARREGANDO
            }
        )
    }
    LaunchedEffect(comSom) { player.volume = if (comSom) 1f else 0f }
    // Quantos pedaços já começaram.
    val pedacos = remember { mutableIntStateOf(0) }
    // The key includes pedacos > 0 so this runs again after the first seek. Until then
    // playWhenReady keeps the ExoPlayer default of false, so nothing plays from the opening frame.
    // Once the preview has ended, pause changes no longer restart it.
    LaunchedEffect(pausada, pedacos.intValue > 0) {
        if (pedacos.intValue > 0 && !encerrada.value) player.playWhenReady = !pausada
    }
    DisposableEffect(player) {
        val ouvinte = object : Player.Listener {
            override fun onPlaybackStateChanged(estado: Int) {
                when (estado) {
                    // Pronto pela primeira vez: o primeiro pedaço começa num ponto sorteado.
                    Player.STATE_READY -> if (pedacos.intValue == 0) {
                        if (player.duration > 0) {
                            // This starts in the middle 70% of the media. For a 6_000_000 ms film
                            // the seek lands between 900_000 and 5_100_000 ms. With an unknown
                            // duration it starts from the beginning.
                            player.seekTo((player.duration * Random.nextDouble(0.15, 0.85)).toLong())
                        }
                        pedacos.intValue = 1
                    }
                    Player.STATE_ENDED -> {
                        // Reaching the end of the media ends the preview early, whatever piece it
                        // was on.
                        tocando.value = false
                        encerrada.value = true
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    tocando.value = true
                } else if (!pausadaAtual.value) {
                    tocando.value = false
                }
            }
        }
        player.addListener(ouvinte)
        onDispose {
            player.removeListener(ouvinte)
            player.release()
        }
    }
    // Relógio dos pedaços: só corre enquanto a prévia não está pausada.
    LaunchedEffect(pedacos.intValue > 0) {
        if (pedacos.intValue == 0) return@LaunchedEffect
        val janela = INTERVALO_DOS_PEDACOS_MS
        var rodou = 0L
        while (true) {
            // Only unpaused 250 ms ticks count toward the window, so a piece lasts 60 unpaused
            // ticks (15_000 ms), and time spent paused never advances the clock.
            while (rodou < janela) { delay(250); if (!pausadaAtual.value) rodou += 250 }
            // The first READY sets pedacos to 1, so there are at most three more jumps before the
            // fourth window ends the preview. An unknown duration also ends it after the current
            // piece.
            if (pedacos.intValue < PEDACOS_POR_PREVIA && player.duration > 0) {
                pedacos.intValue += 1
                // Hiding the scene first and waiting 200 ms lets the fade-out begin before the
                // image jumps.
                tocando.value = false
                delay(200)
                player.seekTo((player.duration * Random.nextDouble(0.15, 0.85)).toLong())
                rodou = 0L
            } else {
                tocando.value = false
                encerrada.value = true
                player.pause()
                return@LaunchedEffect
            }
        }
    }

    AndroidView(
        factory = {
            (LayoutInflater.from(it).inflate(R.layout.previa_em_textura, null) as PlayerView).apply {
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                // A transparent shutter lets whatever is underneath show until the first frame.
                setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                // Focus cannot enter the video, so it stays on the surrounding UI.
                isFocusable = false
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                setPlayer(player)
            }
        },
        modifier = Modifier.fillMaxSize().entrarQuandoTocar(tocando.value),
        onRelease = { it.player = null },
    )

}

/**
 * Um trailer do YouTube num WebView, sem controles e sem receber toques.
 * [aoTocarNoTempo] avisa quando o trailer está de fato tocando; [aoFalhar], quando o
 * player do YouTube dá erro.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun TrailerDoYoutube(
    id: String,
    comSom: Boolean = false,
    aoTocarNoTempo: (Boolean) -> Unit = {},
    aoFalhar: () -> Unit = {},
    pausada: Boolean = false,
) {
    val tocando = remember { mutableStateOf(false) }
    val aoTocarAtual = rememberUpdatedState(aoTocarNoTempo)
    val avisarFalhaAtual = rememberUpdatedState(aoFalhar)
    LaunchedEffect(tocando.value) { aoTocarAtual.value(tocando.value) }

    androidx.compose.foundation.layout.Box(Modifier.fillMaxSize()) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }.apply {
                settings.useWideViewPort = false
                settings.loadWithOverviewMode = false
                // The iframe API and the "RV" bridge both need JavaScript.
                settings.javaScriptEnabled = true
                // O trailer começa sozinho, sem toque do usuário.
                settings.mediaPlaybackRequiresUserGesture = false
                webChromeClient = WebChromeClient()
                // A página avisa pelo objeto "RV" quando toca, para ou falha.
                addJavascriptInterface(PonteDoTrailer({ tocando.value = it }, { avisarFalhaAtual.value() }), "RV")
                // The base URL matches the origin given to the YouTube player. The page fills the
                // view at 16:9, then enlarges the video by 1.32 and centers it. In a 1000×500 view
                // the video becomes 1320×742.5, placed at -160, -121.25.
                loadDataWithBaseURL(
                    ORIGEM_DO_TRAILER + "/",
                    paginaDoTrailer(id, comSom, pausada),
                    "text/html",
                    "utf-8",
                    null,
                )
            }
        },
        modifier = Modifier.fillMaxSize().entrarQuandoTocar(tocando.value),
        onRelease = { wv ->
            wv.stopLoading()
            wv.removeJavascriptInterface("RV")
            wv.destroy()
        },
        update = { wv ->
            // Som e pausa mudam sem recarregar a página.
            wv.evaluateJavascript(
                "if(typeof aplicarSom==='function'){somPedido=$comSom;aplicarSom();" +
                    "pausaPedida=$pausada;aplicarPausa();}",
                null,
            )
        },
    )
    // Camada por cima do WebView que consome os toques.
    Box(
        Modifier.matchParentSize().pointerInput(Unit) {
            awaitPointerEventScope {
                // Every pointer event is consumed, so the WebView never receives touches.
                while (true) awaitPointerEvent().changes.forEach { it.consume() }
            }
        },
    )
    }
}

/** A página do embed: o vídeo ampliado e centralizado, sem controles. */
private fun paginaDoTrailer(id: String, comSom: Boolean, pausado: Boolean = false) = """
<!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no">
<style>
html,body{margin:0;padding:0;width:100%;height:100%;background:transparent;overflow:hidden}
#c{position:fixed;left:0;top:0;right:0;bottom:0;overflow:hidden;pointer-events:none}
#v{position:absolute;left:0;top:0;border:0;pointer-events:none}
</style>
</head><body><div id="c"><div id="v"></div></div>
<script src="https://www.youtube.com/iframe_api"></script>
<script>
function encaixar(){
  var c=document.getElementById('c'), e=document.getElementById('v'); if(!c||!e) return;
  var W=c.clientWidth, H=c.clientHeight; if(!W||!H) return;
  var w=Math.max(W, H*16/9), h=w*9/16;
  if(h<H){ h=H; w=H*16/9; }
  w*=$SOBRA_DO_TRAILER; h*=$SOBRA_DO_TRAILER;
  e.style.width=w+'px'; e.style.height=h+'px';
  e.style.left=((W-w)/2)+'px'; e.style.top=((H-h)/2)+'px';
}
window.addEventListener('resize', encaixar);
encaixar();
var p=null, confirmar=null, somPedido=$comSom, pausaPedida=$pausado;
function aplicarSom(){ if(!p||!p.mute) return; if(somPedido){p.unMute();p.setVolume(100);} else {p.mute();} }
function aplicarPausa(){ if(!p||!p.getPlayerState) return; var s=p.getPlayerState(); if(pausaPedida&&s===1){p.pauseVideo();} else if(!pausaPedida&&s===2){p.playVideo();} }
function onYouTubeIframeAPIReady(){
  p=new YT.Player('v',{videoId:'$id',host:'https://www.youtube-nocookie.com',
    playerVars:{autoplay:1,mute:1,controls:0,disablekb:1,fs:0,iv_load_policy:3,modestbranding:1,playsinline:1,rel:0,origin:'$ORIGEM_DO_TRAILER'},
    events:{
      onReady:function(e){encaixar();e.target.mute();if(pausaPedida){e.target.pauseVideo();}else{e.target.playVideo();}aplicarSom();},
      onStateChange:function(e){ RV.registrar("estado "+e.data);
        if(e.data===0){ e.target.seekTo(0,true); e.target.playVideo(); return; }
        clearTimeout(confirmar);
        // Só aparece depois de um tempo tocando: ao começar, o YouTube mostra
        // um ícone de pausa no meio por uns dois segundos.
        if(e.data===1){ confirmar=setTimeout(function(){ if(p.getPlayerState()===1) RV.tocando(); }, ${ESPERA_DO_TRAILER_MS}); }
        // Carregando ou pausado, o YouTube desenha o círculo ou o play no meio:
        // some, e a imagem de baixo volta.
        else if(e.data===2||e.data===3){ RV.parou(); } },
      onError:function(e){ RV.registrar("erro "+e.data); RV.falhou(); }
    }});
}
</script></body></html>
""".trimIndent()
