package br.rvplayer.player

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.NavigationDrawer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first

/**
 * O app na TV: a gaveta de navegação à esquerda e, ao lado, o destino escolhido (uma aba ou a
 * busca), sobre o fundo compartilhado; por cima, a camada de voz e o descanso de tela.
 *
 * [conteudo] desenha a aba; [busca], a busca; [descanso], o quadro do descanso de tela, que entra
 * depois de [descansoMinutos] sem teclas (0 desliga).
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun AppTv(
    abaAtual: Aba,
    temCanais: Boolean,
    naSala: Boolean,
    player: PlayerViewModel,
    aoMudarAba: (Aba) -> Unit,
    acoesTv: AcoesTv,
    conteudo: @Composable (Aba) -> Unit,
    busca: @Composable () -> Unit,
    descansoMinutos: Int,
    planoPago: Boolean,
    descanso: @Composable () -> Unit,
) {
    val ctx = LocalContext.current
    // O tamanho da interface escolhido para a TV; a MainActivity escala a densidade por ele.
    LaunchedEffect(Unit) { TelaTv.tamanho = Prefs.tamanhoTv(ctx) }

    val menu = remember { FocusRequester() }
    val noMenu = remember { mutableStateOf(false) }
    val menuComFoco = remember { mutableStateOf(false) }
    val itensDoMenu = remember { mutableMapOf<String, FocusRequester>() }
    val buscando = rememberSaveable { mutableStateOf(false) }
    // Começa pedindo a entrada: ao abrir, o foco vai ao conteúdo, não ao menu.
    val entrarNoConteudo = remember { mutableStateOf(true) }
    val pedidosDeEntrada = remember { mutableIntStateOf(0) }
    val areas = remember { mutableMapOf<String, FocoDeAreaTv>() }
    val estados = rememberSaveableStateHolder()
    val fundo = remember { FundoDaTv() }
    val destino = if (buscando.value) "busca" else abaAtual.name
    val destinoAtual by rememberUpdatedState(destino)
    val opcoes = remember(temCanais, naSala) {
        buildList {
            add(OpcaoTv(null, "Buscar", "busca"))
            for (aba in Aba.entries) {
                if (aba == Aba.AO_VIVO && !temCanais) continue
                // A sala vem antes do Perfil.
                if (aba == Aba.PERFIL) add(OpcaoTv(null, if (naSala) "Na sala" else "Sala", "sala"))
                add(OpcaoTv(aba, rotulo(aba), aba.name))
            }
        }
    }

    // Escolher uma opção (ou abrir o app) leva o foco à entrada da área do destino.
    LaunchedEffect(pedidosDeEntrada.intValue) {
        if (!entrarNoConteudo.value) return@LaunchedEffect
        entrarNoConteudo.value = false
        entrarNaArea({ areas[destinoAtual] }, menu)
    }
    // A frase ditada vira busca: NavegacaoTv.irParaBusca muda e a busca abre com o texto pendente.
    LaunchedEffect(Unit) {
        snapshotFlow { NavegacaoTv.irParaBusca }.drop(1).collect {
            buscando.value = true
            entrarNoConteudo.value = true
            pedidosDeEntrada.intValue++
        }
    }
    // Fechada a última janela, o foco volta ao que estava focado na área.
    LaunchedEffect(Unit) {
        snapshotFlow { JanelasTv.abertas == 0 }.drop(1).collect { livre ->
            if (livre) devolverFoco(areas[destinoAtual], menu)
        }
    }
    // O descanso de tela: sem tecla desde a última por descansoMinutos, a tela repousa; o vídeo
    // tocando adia.
    LaunchedEffect(descansoMinutos) {
        if (descansoMinutos <= 0) return@LaunchedEffect
        val limite = descansoMinutos * 60_000L
        while (true) {
            val ultima = Descanso.ultimaTeclaMs
            delay(limite - (SystemClock.uptimeMillis() - ultima).coerceIn(0L, limite))
            if (Descanso.ultimaTeclaMs == ultima && !player.tocando) {
                Descanso.repousar()
                snapshotFlow { Descanso.repousando }.first { !it }
            } else if (player.tocando) {
                delay(limite)
            }
        }
    }
    // Voltar, dentro do conteúdo, devolve o foco ao menu.
    BackHandler(enabled = !menuComFoco.value) { menu.tentarFoco() }

    TemaTv {
        CompositionLocalProvider(
            LocalFundoTv provides fundo,
            LocalListaVaziaTv provides { menu.tentarFoco() },
        ) {
            Box(Modifier.fillMaxSize().background(Cores.fundo)) {
                FundoImersivo(fundo.imagens, cartao = fundo.previa, conta = fundo.conta, aoEstado = { fundo.estado = it })
                NavigationDrawer(
                    drawerContent = {
                        NavigationDrawerContent(
                            menu, noMenu, itensDoMenu, destino, menuComFoco, opcoes, abaAtual, acoesTv,
                            buscando, aoMudarAba, entrarNoConteudo, pedidosDeEntrada, planoPago,
                        )
                    },
                ) {
                    AnimatedContent(
                        targetState = destino,
                        transitionSpec = { fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida()) },
                        label = "destinoTv",
                    ) { alvo ->
                        // The key is the destination string itself, which is "busca" or an Aba
                        // name. Two destinations with the same string would share saved state.
                        estados.SaveableStateProvider(alvo) { AreaDoDestino(areas, alvo, busca, conteudo) }
                    }
                }
                CamadaDeVoz(aoBuscar = { dito ->
                    TextoParaABusca.pendente = dito
                    NavegacaoTv.irParaBusca++
                })
                if (Descanso.repousando) descanso()
            }
        }
    }
}

// Registers the focus area of a destination and provides it to the destination's content
@Composable
private fun AreaDoDestino(
    areas: MutableMap<String, FocoDeAreaTv>,
    destino: String,
    busca: @Composable () -> Unit,
    conteudoDaAba: @Composable (Aba) -> Unit,
) {
    val estado = rememberSaveable { mutableStateOf<String?>(null) }
    // The area object is created once for this content and always wraps the state restored
    // above.
    val focoDaArea = remember { FocoDeAreaTv(estado) }
    SideEffect { areas[destino] = focoDaArea }
    // Descendants read this area through LocalFocoDeAreaTv instead of receiving it as a
    // parameter.
    CompositionLocalProvider(LocalFocoDeAreaTv provides focoDaArea) {
        if (destino == "busca") {
            busca()
        } else {
            // Aba.valueOf throws IllegalArgumentException for any destination other than
            // "busca" that is not an Aba name.
            conteudoDaAba(Aba.valueOf(destino))
        }
    }
}

/**
 * O descanso de tela: as capas do catálogo, uma por vez, em zoom lento sobre o escuro, com a marca
 * num canto.
 */
@Composable
fun DescansoTv(catalogo: EstadoCatalogo) {
    val quadros = remember(catalogo.recentes, catalogo.filmes, catalogo.series) {
        (catalogo.recentes + catalogo.filmes + catalogo.series)
            .filter { !it.capa.isNullOrBlank() }
            .distinctBy { it.chave }
            .take(40)
            .shuffled()
    }
    var indice by remember(quadros) { mutableIntStateOf(0) }
    LaunchedEffect(quadros) {
        while (quadros.size > 1) {
            delay(11_000)
            indice = (indice + 1) % quadros.size
        }
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Crossfade(
            quadros.getOrNull(indice),
            animationSpec = tween(1_500),
            label = "descanso",
            content = `ComposableSingletons$DescansoTvKt`.`lambda-1`,
        )
        Box(Modifier.align(Alignment.BottomEnd).padding(36.dp)) { Marca(false) }
    }
}

/** A busca da TV com o microfone, quando o aparelho tem reconhecedor de voz. */
@Composable
fun BuscaDaTv(catalogo: EstadoCatalogo, acoes: AcoesTv, conta: Conta?) {
    val ctx = LocalContext.current
    val comVoz = remember { OuvinteDeVoz.temReconhecedor(ctx) }
    BuscaTv(catalogo, acoes, if (comVoz) ({ PedidoDeVoz.pedir() }) else null, conta)
}
