/*
 * Draws the player's control overlay, meant to be called inside an animated-visibility block: two
 * gradient scrims, the top bar, a centre row of skip and play/pause controls, and a bottom column
 * with the leave/end-room action and the lower bar. The class only holds plain values and
 * State/MutableState handles from its caller, and taps work by writing into those handles (panel
 * flags, full screen, chat placement, exit confirmation). Whoever owns the handles reacts on the
 * next recomposition. Which centre controls appear is decided by podeControlar, aoVivo and ehTv
 * together.
 */
package br.rvplayer.player

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A camada de controles do player: os dois gradientes de fundo (em cima e embaixo), a barra do topo,
 * os botões do centro (pular e reproduzir/pausar) e a barra de baixo com a ação de sair da sala.
 */
internal class PlayerScreenAnimatedVisibilityContent(
    private val ehTv: Boolean,
    private val focoControles: FocusRequester,
    private val conteudo: Conteudo?,
    private val naSala: Boolean,
    private val sessao: SessaoViewModel,
    private val vm: PlayerViewModel,
    private val aoVivo: Boolean,
    private val cacheEpg: CacheDeEpg,
    private val conta: Conta?,
    private val ehSerie: Boolean,
    private val episodios: List<Episodio>,
    private val canais: List<Cartao>,
    private val imersivo: Boolean,
    private val palcoEncolhido: Boolean,
    private val emPe: Boolean,
    private val aoSair: () -> Unit,
    private val conversaNoRetrato: MutableState<Boolean>,
    private val conversaNoPainel: MutableState<Boolean>,
    private val focoAcoesDoTopo: FocusRequester,
    private val estado: State<EstadoSala>,
    private val telaCheia: MutableState<Boolean>,
    private val conversa: State<List<MensagemDoChat>>,
    private val mostrarFaixas: MutableState<Boolean>,
    private val mostrarEpisodios: MutableState<Boolean>,
    private val mostrarCanais: MutableState<Boolean>,
    private val mostrarFila: MutableState<Boolean>,
    private val mostrarSono: MutableState<Boolean>,
    private val responderNaTv: MutableState<Boolean>,
    private val podeControlar: Boolean,
    private val focoPlayPausa: FocusRequester,
    private val pulouPara: MutableState<Int?>,
    private val avisoBloqueio: MutableState<Boolean>,
    private val confirmarSaida: MutableState<Boolean>,
    private val ctx: Context,
    private val encolhido: Boolean,
    private val emTelaCheia: Boolean,
    private val tituloAvaliavel: String?,
    private val saltoPreparadoTv: MutableState<Boolean>,
    private val aoSalvarEmLista: ((Cartao) -> Unit)?,
    private val deitado: Boolean,
    private val retratoPedido: MutableState<Boolean>,
) {

    // As an operator invoke, the instance is called like a composable function, and each
    // recomposition reads the current .value of every State passed to the constructor.
    @Composable
    operator fun invoke(escopo: AnimatedVisibilityScope) {
        // fillMaxSize gives the overlay the whole player area, so the children's align calls below
        // can pin to its top, bottom and centre.
        val modifier: Modifier = Modifier
            .fillMaxSize()
            // Na TV os controles formam um grupo de foco, alcançável por `focoControles`.
            .then(
                if (ehTv) Modifier
                    .focusRequester(focoControles)
                    .focusGroup()
                else Modifier
            )
        // Children are drawn in declaration order, so the two gradients come first and the bars
        // and buttons paint over them.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // fundo mais escuro atrás da barra de cima
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent)
                        )
                    )
            )
            // fundo pra barra de baixo
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))
                        )
                    )
            )
            // The composition local is read here, outside the AtualizacaoDoPlayer lambda, and
            // handed to TopoDoPlayer as an ordinary parameter.
            val avisos = LocalAvisos.current
            // barra do topo
            AtualizacaoDoPlayer {
                // aoAbrirChat clears conversaNoPainel before toggling conversaNoRetrato, so the
                // chat ends up in one place at most. With panel = true and portrait = false, a tap
                // gives panel = false and portrait = true. aoFecharPaineis resets six flags but
                // leaves both chat flags untouched.
                TopoDoPlayer(
                    modifier = Modifier.align(Alignment.TopCenter),
                    titulo = conteudo?.titulo.orEmpty(),
                    naSala = naSala,
                    sessao = sessao,
                    vm = vm,
                    aoSair = aoSair,
                    aoVivo = aoVivo,
                    cacheEpg = cacheEpg,
                    conta = conta,
                    ehSerie = ehSerie,
                    episodios = episodios,
                    canais = canais,
                    imersivo = imersivo,
                    palcoEncolhido = palcoEncolhido,
                    emPe = emPe,
                    ehTv = ehTv,
                    avisos = avisos,
                    aoAbrirChat = {
                        conversaNoPainel.value = false
                        conversaNoRetrato.value = !conversaNoRetrato.value
                    },
                    focoAcoesDoTopo = focoAcoesDoTopo,
                    estado = estado,
                    aoAlterarTelaCheia = { telaCheia.value = it },
                    chatAberto = conversaNoRetrato.value,
                    mensagensChat = conversa.value,
                    aoFecharPaineis = {
                        mostrarFaixas.value = false
                        mostrarEpisodios.value = false
                        mostrarCanais.value = false
                        mostrarFila.value = false
                        mostrarSono.value = false
                        responderNaTv.value = false
                    },
                    mostrarFaixas = mostrarFaixas,
                    mostrarEpisodios = mostrarEpisodios,
                    mostrarCanais = mostrarCanais,
                    mostrarFila = mostrarFila,
                    mostrarSono = mostrarSono,
                    responderNaTv = responderNaTv,
                    conversaNoPainel = conversaNoPainel,
                )
            }

            // controles no centro: voltar 10 s / reproduzir ou pausar / avançar 10 s
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(38.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Os botões de pular só aparecem sob demanda, com controle e fora da TV.
                if (podeControlar && !aoVivo && !ehTv) {
                    // remember(vm) keeps one lambda instance while vm is unchanged. pulouPara and
                    // avisoBloqueio are captured as MutableState objects, so their values are read
                    // when the tap happens, not when the lambda was built.
                    ToqueDeIcone(
                        aoTocar = remember(vm) {
                            {
                                // The offset of -10_000 matches the 10 s label and the +10_000 of
                                // the forward button.
                                pular(vm, pulouPara, avisoBloqueio, -10_000L)
                            }
                        },
                        conteudo = {
                            SetaDeSalto(avancar = false, segundos = 10, cor = iconControles)
                        }
                    )
                }

                // The branches are checked in order. TV and live shows nothing. Not live without
                // control shows a passive indicator. Every other case gets the button: for example
                // podeControlar = false, aoVivo = true and ehTv = false fails both earlier tests,
                // so that viewer also gets the play/pause button.
                if (ehTv && aoVivo) {
                    // Na TV ao vivo não há play/pausa no centro.
                } else if (!podeControlar && !aoVivo) {
                    // Sem controle numa sessão: só o estado da reprodução, sem botão.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The passive indicator shows the current state (play icon while playing),
                        // while the button below shows the action it will take (pause icon while
                        // playing).
                        if (vm.tocando) IconePlay(Modifier.size(26.dp), Color.White.copy(alpha = 0.45f))
                        else IconePausa(Modifier.size(26.dp), Color.White.copy(alpha = 0.45f))
                        // The spacer keeps the icon and the "acompanhando" caption a fixed 8 dp
                        // apart inside the column.
                        Spacer(Modifier.height(8.dp))
                        // The caption uses 10.5 sp on phones, and tamanhoTv receives 14 sp as the
                        // size to apply on TV. The lower alpha than the icon's keeps the caption
                        // subdued.
                        Text(
                            "acompanhando",
                            style = Tipo.miudo.copy(
                                color = Color.White.copy(alpha = 0.5f),
                                fontSize = 10.5.sp.tamanhoTv(14.sp)
                            )
                        )
                    }
                } else {
                    // focoPlayPausa is bound only in this branch and only on TV. On a TV in live
                    // mode this button is not composed, so that requester then has no node behind
                    // it.
                    ToqueDeIcone(
                        aoTocar = remember(vm) {
                            {
                                // alternarPlay receives avisoBloqueio along with vm, so the block
                                // warning can be raised from this tap.
                                alternarPlay(vm, avisoBloqueio)
                            }
                        },
                        descricao = if (vm.tocando) "Pausar" else "Reproduzir",
                        modifier = if (ehTv) Modifier.focusRequester(focoPlayPausa) else Modifier,
                        conteudo = {
                            if (vm.tocando) IconePausa(Modifier.size(26.dp), iconControles)
                            else IconePlay(Modifier.size(26.dp), iconControles)
                        }
                    )
                }

                // The condition is identical to the rewind button's, so both skip buttons appear
                // or disappear together around the centre control.
                if (podeControlar && !aoVivo && !ehTv) {
                    // This button is built the same way as the rewind one: the lambda is
                    // remembered per vm and the MutableStates are read when it is tapped.
                    ToqueDeIcone(
                        aoTocar = remember(vm) {
                            {
                                // The forward skip reuses pular with a positive offset of 10_000.
                                pular(vm, pulouPara, avisoBloqueio, 10_000L)
                            }
                        },
                        conteudo = {
                            SetaDeSalto(avancar = true, segundos = 10, cor = iconControles)
                        }
                    )
                }
            }

            // barra de baixo: sair ou encerrar a sala + os controles inferiores
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The leave/end row only exists inside a room; outside one the column holds just
                // the lower bar.
                if (naSala) {
                    // Arrangement.End pushes the single action to the right edge, and the padding
                    // keeps it clear of the screen border.
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // O dono da sala a encerra; os demais só saem dela.
                        val rotulo = if (estado.value.dono) "Encerrar sala" else "Sair da sala"
                        // The tap only sets confirmarSaida to true. Leaving or ending the room
                        // happens wherever that flag is observed, after confirmation.
                        AcaoTexto(rotulo = rotulo, aoTocar = { confirmarSaida.value = true })
                    }
                }
                // The lower bar is wrapped in AtualizacaoDoPlayer, like the top bar.
                AtualizacaoDoPlayer {
                    // The arguments are positional, so their order must match
                    // PlayerScreenBarraContent's constructor. The bar receives both the
                    // emTelaCheia snapshot and the telaCheia MutableState it can write to. A new
                    // instance is built on each recomposition, and Content() is called on it at
                    // once.
                    PlayerScreenBarraContent(
                        vm, naSala, aoVivo, podeControlar, conteudo, ctx, encolhido, emTelaCheia, tituloAvaliavel,
                        estado, avisoBloqueio, saltoPreparadoTv, sessao, aoSalvarEmLista, deitado, telaCheia, retratoPedido,
                    ).Content()
                }
            }
        }
    }

}
