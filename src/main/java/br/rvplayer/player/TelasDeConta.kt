package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Login flow as a small state machine over PassoDeEntrada. Leaving aoCriarConta null removes every
 * way into the CRIAR step.
 */
@Composable
fun TelaLogin(
    erro: String?,
    ocupado: Boolean,
    aoEntrar: (email: String, senha: String) -> Unit,
    aoEntrarPeloCelular: (ListaRecebida?) -> Unit,
    aoCriarConta: ((email: String, senha: String) -> Unit)? = null,
    emailAConfirmar: String? = null,
    aoReenviarConfirmacao: () -> Unit = {},
    aoEsquecerConfirmacao: () -> Unit = {},
    aoLimparErro: () -> Unit = {},
) {
    val ehTv = LocalEhTv.current
    // Passo e email sobrevivem à recriação da tela; as senhas não.
    val passo = rememberSaveable { mutableStateOf(PassoDeEntrada.BOAS_VINDAS) }
    val email = rememberSaveable { mutableStateOf("") }
    val senha = remember { mutableStateOf("") }
    val confirmacao = remember { mutableStateOf("") }

    // Chegou com um email a confirmar: vai direto para a tela de confirmar.
    LaunchedEffect(emailAConfirmar) {
        if (emailAConfirmar != null) {
            email.value = emailAConfirmar
            passo.value = PassoDeEntrada.CONFIRMAR
        }
    }

    // Toda navegação zera o erro anterior, para não carregá-lo até a tela
    // de destino.
    fun irPara(destino: PassoDeEntrada) {
        // Leaving CONFIRMAR by any route calls aoEsquecerConfirmacao, so the caller hears about it
        // whether the exit came from a button or the back key.
        if (passo.value == PassoDeEntrada.CONFIRMAR) aoEsquecerConfirmacao()
        aoLimparErro()
        passo.value = destino
    }

    // Botão voltar do aparelho sobe um degrau; nas Boas-vindas (ou ocupado)
    // fica com o sistema.
    BackHandler(enabled = passo.value != PassoDeEntrada.BOAS_VINDAS && !ocupado) {
        // CONFIRMAR steps back to ENTRAR, matching its aoVoltar. Every other step steps back to
        // Boas-vindas. While ocupado the back press goes to the system.
        irPara(
            when (passo.value) {
                PassoDeEntrada.CONFIRMAR -> PassoDeEntrada.ENTRAR
                else -> PassoDeEntrada.BOAS_VINDAS
            },
        )
    }

    // The content lambda branches on atual, not on passo. During the fade the outgoing screen
    // keeps drawing its own step instead of switching to the new one.
    AnimatedContent(
        targetState = passo.value,
        transitionSpec = {
            fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida())
        },
        label = "entrada",
    ) { atual ->
        when (atual) {
            // Creating an account is offered only off TV. Pairing is offered only on TV. A step
            // whose callback is null gets no entry point here.
            PassoDeEntrada.BOAS_VINDAS -> TelaBoasVindas(
                onEntrar = { irPara(PassoDeEntrada.ENTRAR) },
                // Criar conta fica fora da TV; lá se entra pareando pelo celular.
                onCriarConta = if (aoCriarConta != null && !ehTv) {
                    { irPara(PassoDeEntrada.CRIAR) }
                } else {
                    null
                },
                onEntrarPeloCelular = if (ehTv) { { irPara(PassoDeEntrada.PAREAR) } } else { null },
            )
            // The trailing lambda returns to Boas-vindas through irPara, so the error is cleared
            // on the way out.
            PassoDeEntrada.PAREAR -> TelaParearTv(aoEntrar = aoEntrarPeloCelular) {
                irPara(PassoDeEntrada.BOAS_VINDAS)
            }
            PassoDeEntrada.ENTRAR -> FormularioDeConta(
                titulo = "Entrar",
                subtitulo = "Que bom te ver de novo.",
                aoVoltar = { irPara(PassoDeEntrada.BOAS_VINDAS) },
                ocupado = ocupado,
            ) {
                TelaLoginFormulario(
                    email, senha, erro, ocupado, aoEntrar, ehTv, passo,
                    aoLimparErro, aoEsquecerConfirmacao, aoCriarConta,
                )
            }
            PassoDeEntrada.CRIAR -> FormularioDeConta(
                titulo = "Criar conta",
                subtitulo = "Leva menos de um minuto.",
                aoVoltar = { irPara(PassoDeEntrada.BOAS_VINDAS) },
                ocupado = ocupado,
            ) {
                FormularioCriarConta(
                    ocupado, email, aoCriarConta, erro, aoLimparErro, passo,
                    { confirmacao.value = "" }, senha, confirmacao,
                )
            }
            PassoDeEntrada.CONFIRMAR -> FormularioDeConta(
                titulo = "Confirme seu email",
                subtitulo = null,
                aoVoltar = { irPara(PassoDeEntrada.ENTRAR) },
                ocupado = ocupado,
            ) {
                FormularioDeContaContent(
                    aoLimparErro, passo, aoEsquecerConfirmacao, ocupado, aoReenviarConfirmacao, email,
                )
            }
        }
    }
}

/**
 * Troca de passo na tela de login: executa [aoIniciar]; se o passo atual é
 * [PassoDeEntrada.CONFIRMAR], executa também [aoConfirmar]; por fim vai para [entrada].
 */
fun processarTelaLogin(aoIniciar: () -> Unit, aoConfirmar: () -> Unit, passo: MutableState<PassoDeEntrada>, entrada: PassoDeEntrada) {
    // Order matters: aoIniciar runs first, and CONFIRMAR is checked before passo is overwritten,
    // so aoConfirmar runs only when leaving CONFIRMAR.
    aoIniciar()
    if (passo.value == PassoDeEntrada.CONFIRMAR) {
        aoConfirmar()
    }
    // Assigned last; setting it before the check would make it test the new step instead of the
    // one being left.
    passo.value = entrada
}

/**
 * Casca comum das telas de conta: botão Voltar no topo, título, subtítulo opcional
 * e o [conteudo] numa coluna rolável e centralizada.
 */
@Composable
private fun FormularioDeConta(titulo: String, subtitulo: String?, aoVoltar: () -> Unit, ocupado: Boolean, conteudo: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .systemBarsPadding()
            .imePadding(), // sobe o formulário quando o teclado virtual aparece.
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Topo fixo: botão Voltar no canto esquerdo
        Row(
            Modifier
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Back is disabled while ocupado, so the screen can't be left mid-operation.
            BotaoVoltar(aoVoltar, habilitado = !ocupado)
        }
        // Rolável; centralizado com largura máxima
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .widthIn(max = 480.dp)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(12.dp))

            Text(
                titulo,
                style = Tipo.titulo.copy(fontSize = 28.sp.tamanhoTv(32.sp), fontWeight = FontWeight.SemiBold),
            )
            // Without a subtitle, the title is followed directly by the 32dp gap.
            if (subtitulo != null) {
                Spacer(Modifier.height(6.dp))
                Text(subtitulo, style = Tipo.apoio.copy(fontSize = 14.5.sp.tamanhoTv(18.sp)))
            }

            Spacer(Modifier.height(32.dp))
            // Runs in this scrollable column's ColumnScope, so caller content scrolls with the
            // title.
            conteudo()
            Spacer(Modifier.height(32.dp))
        }
    }
}

// ---------------------------------------------------------------------
// Sub-composables privados de componentes compartilhados dentro das telas.
// ---------------------------------------------------------------------

@Composable
fun LinhaDeTroca(texto: String, textoBotao: String, habilitado: Boolean, onClique: () -> Unit) {
    // Centered row with a hint followed by a text button; habilitado affects only the button.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texto, style = Tipo.apoio)
        BotaoTexto(
            texto = textoBotao,
            aoTocar = onClique,
            habilitado = habilitado,
        )
    }
}

// =============================================================================
//  TELAS DE CONTA
// -----------------------------------------------------------------------------
//  O botão principal vem PRIMEIRO e recebe o foco de entrada (focoInicialTv) —
//  é o que o controle da TV espera encontrar selecionado ao abrir a tela.
// =============================================================================

/**
 * Primeiro plano quando ninguém está entrado: mosaico de capas ao fundo e, embaixo,
 * a marca, uma frase curta e os botões de entrada.
 *
 * - Com [onEntrarPeloCelular], o botão principal é "Entrar pelo celular" e o de
 *   email e senha fica como secundário.
 * - Sem ele, o botão principal é "Entrar" e, se houver [onCriarConta], aparece
 *   "Criar conta" como secundário.
 */
@Composable
private fun TelaBoasVindas(
    onEntrar: () -> Unit,
    onCriarConta: (() -> Unit)?,
    onEntrarPeloCelular: (() -> Unit)?,
) {
    Box(Modifier.fillMaxSize().background(Cores.fundo)) {
        // Box stacks children in order: the mosaic is drawn first, the veil over it, and the text
        // and buttons on top.
        MosaicoDeCapas(
            if (LocalEhTv.current) 6 else 3,
            modifier = Modifier.fillMaxSize(),
        )
        // Véu que escurece para baixo, onde ficam a marca e os botões.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Cores.fundo.copy(alpha = 0.35f),
                    0.45f to Cores.fundo.copy(alpha = 0.75f),
                    0.7f to Cores.fundo,
                ),
            ),
        )

        // fillMaxWidth followed by widthIn caps the column at 480dp on wide screens.
        // navigationBarsPadding keeps the buttons above the system navigation bar.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .widthIn(max = 480.dp)
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 28.dp),
        ) {
            Marca()
            Spacer(Modifier.height(14.dp))
            Text(
                "Seus filmes, s\u00e9ries e canais, em qualquer tela.",
                style = Tipo.titulo.copy(
                    fontSize = 24.sp.tamanhoTv(30.sp),
                    lineHeight = 31.sp.tamanhoTv(38.sp),
                ),
            )
            Spacer(Modifier.height(30.dp))

            // With the phone sign-in available, onCriarConta is ignored, so "Criar conta" only
            // appears in the email-only layout.
            if (onEntrarPeloCelular != null) {
                // Each branch gives focoInicialTv to exactly one button, the solid one, so the
                // initial focus is never ambiguous.
                BotaoSolido(
                    "Entrar pelo celular",
                    onEntrarPeloCelular,
                    modifier = Modifier.focoInicialTv(),
                )
                Spacer(Modifier.height(10.dp))
                BotaoVazado("Entrar com email e senha", onEntrar)
            } else {
                BotaoSolido(
                    "Entrar",
                    onEntrar,
                    modifier = Modifier.focoInicialTv(),
                )
                if (onCriarConta != null) {
                    // The spacer sits inside the check so that no empty gap is left below "Entrar"
                    // when there is no create-account action.
                    Spacer(Modifier.height(10.dp))
                    BotaoVazado("Criar conta", onCriarConta)
                }
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────
//  MOSAICO DE CAPAS — colunas de capas de mangá em movimento
//  vertical contínuo, alternando o sentido de coluna em coluna.
// ──────────────────────────────────────────────────────────────
@Composable
private fun MosaicoDeCapas(colunas: Int, modifier: Modifier = Modifier) {
  // sem animação quando o movimento está reduzido
  val tempo = if (Movimento.reduzido) null else rememberInfiniteTransition(label = "mosaico")
  BoxWithConstraints(modifier.clipToBounds()) {
    val gap = 8.dp
    // colunas must be above zero. There is one gap per side plus one between columns: 3 columns at
    // 360dp give (360 − 32) / 3 ≈ 109dp each.
    val largura = (maxWidth - gap * (colunas + 1)) / colunas
    val altura = largura * 1.5f                       // capas de mangá são altas
    val passo = altura + gap
    val voltaPx = with(LocalDensity.current) { (passo * CAPAS_DE_BOAS_VINDAS.size).toPx() }

    Row(
      Modifier.fillMaxSize().padding(horizontal = gap),
      horizontalArrangement = Arrangement.spacedBy(gap),
      verticalAlignment = Alignment.Top,
    ) {
      repeat(colunas) { c ->
        // velocidades diferentes por coluna — vários ritmos longos, nada metronômico
        val rodada = tempo?.animateFloat(
            0f, 1f, label = "coluna$c",
            animationSpec = infiniteRepeatable(
              tween(70_000 + c * 9_000, easing = LinearEasing)),
          )
        val descendo = c % 2 == 0
        // duas voltas de capas por coluna, deslocadas pra ninguém repetir igual
        val capas = List(CAPAS_DE_BOAS_VINDAS.size * 2) {
          // CAPAS_DE_BOAS_VINDAS must not be empty, or the modulo fails.
          CAPAS_DE_BOAS_VINDAS[(it + c * 4) % CAPAS_DE_BOAS_VINDAS.size] }

        // The unbounded height lets the double list lay out past the screen, and clipToBounds on
        // the box hides the overflow.
        Column(
          Modifier.width(largura).fillMaxHeight().wrapContentHeight(Alignment.Top, unbounded = true)
            .graphicsLayer {
              // With reduced motion the offset stays fixed at 0.3 of a lap, so columns still sit
              // staggered.
              val v = rodada?.value ?: 0.3f
              // Even columns shift from 0 to minus one lap and odd columns from minus one lap to
              // 0, so neighbours move in opposite directions. The list holds two laps, so a shift
              // of exactly one lap shows the same picture and the restart has no visible jump.
              translationY = (if (descendo) -v else v - 1f) * voltaPx
            },
          verticalArrangement = Arrangement.spacedBy(gap),
        ) {
          capas.forEach { camada ->
            Image(painterResource(camada), null,
              Modifier.size(largura, altura).clip(RoundedCornerShape(10.dp)),
              contentScale = ContentScale.Crop)
          }
        }
      }
    }
  }
}

/**
 * Os perfis da conta: escolher quem vai assistir, criar, renomear e remover perfis,
 * e sair da conta.
 */
@Composable
fun TelaPerfis(
    perfis: List<Perfil>,
    ocupado: Boolean,
    erro: String?,
    aoEscolher: (Perfil) -> Unit,
    aoCriar: (String) -> Unit,
    aoRenomear: (Perfil, String, (Boolean) -> Unit) -> Unit,
    aoApagar: (Perfil, (Boolean) -> Unit) -> Unit,
    aoSairDaConta: () -> Unit,
    validarPin: suspend (String) -> Boolean = { false },
    aoSelecionar: (Perfil) -> Unit = {},
    aoDefinirPin: (String?, Perfil) -> Unit = { _, _ -> },
    podeSelecionar: (Perfil) -> Boolean = { true },
    nomeSelecionado: String? = null,
    destacado: Boolean = false,
    molduraDe: (Perfil) -> MolduraDoAvatar = { MolduraDoAvatar.NENHUMA },
    comPinPerfil: (Perfil) -> Boolean = { false },
    podeAdicionar: Boolean = false,
    aoAdicionar: () -> Unit = {},
) {
    // Sem perfil nenhum, a tela abre direto criando o primeiro; um perfil criado fecha a folha.
    var criando by remember(perfis.size) { mutableStateOf(perfis.isEmpty()) }
    // Holds the profile and the action waiting on its PIN; non-null means the PIN sheet is open.
    var pendentePin by remember { mutableStateOf<Pair<Perfil, () -> Unit>?>(null) }
    var editando by remember { mutableStateOf(false) }
    var apagando by remember { mutableStateOf<Perfil?>(null) }
    var renomeando by remember { mutableStateOf<Perfil?>(null) }
    // O perfil cujo PIN se põe, troca ou tira; não nulo, a folha do PIN novo está aberta.
    var trocandoPin by remember { mutableStateOf<Perfil?>(null) }
    // indexOfFirst gives -1 when nomeSelecionado is null or matches no profile, so the first
    // profile is highlighted instead; with an empty list nothing is drawn.
    val indiceSelecionado = perfis.indexOfFirst { it.nome == nomeSelecionado }.coerceAtLeast(0)

    // Perfil com PIN pede a senha antes de seguir com a ação; sem PIN, segue direto.
    fun comPin(perfil: Perfil, acao: () -> Unit) {
        // A null or empty hash both count as no PIN.
        if (perfil.pinHash.isNullOrEmpty()) acao() else pendentePin = perfil to acao
    }

    // Sem perfis, não há o que editar.
    LaunchedEffect(perfis.isEmpty()) {
        if (perfis.isEmpty()) editando = false
    }

    Column(
        modifier = Modifier.fillMaxSize()
            .background(Cores.fundo)
            .verticalScroll(rememberScrollState())
            .systemBarsPadding()
            .padding(26.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = when {
                perfis.isEmpty() -> "Crie seu perfil"
                editando -> "Editar perfis"
                else -> "Quem vai assistir?"
            },
            style = Tipo.titulo.copy(fontSize = 24.sp.tamanhoTv(30.sp)),
        )
        if (editando) {
            Spacer(Modifier.height(8.dp))
            Text("Toque no perfil para renomear.", style = Tipo.apoio, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(34.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            perfis.forEachIndexed { indice, perfil ->
                Avatar(
                    perfil = perfil,
                    indice = indice,
                    editando = editando,
                    desabilitado = !podeSelecionar(perfil),
                    selecionado = indice == indiceSelecionado && !editando,
                    destacado = destacado,
                    moldura = molduraDe(perfil),
                    comPin = comPinPerfil(perfil),
                    aoTocar = {
                        when {
                            // A profile for which comPinPerfil is true asks its PIN before it is
                            // chosen; in edit mode the rename below asks it too.
                            comPinPerfil(perfil) && !editando -> comPin(perfil) { aoEscolher(perfil) }
                            !editando -> aoEscolher(perfil)
                            else -> comPin(perfil) { renomeando = perfil }
                        }
                    },
                    // Remover pede o PIN do perfil, se houver, antes de abrir a folha.
                    aoSegurar = { comPin(perfil) { apagando = perfil } },
                )
            }
            // O "+" só aparece se ainda cabe perfil, e some enquanto se edita.
            if (perfis.size < 3 && !editando) {
                // When podeAdicionar is true, adding goes through aoAdicionar and the local
                // creation sheet is not opened.
                AvatarNovo(bloqueado = podeAdicionar, aoClicar = { if (podeAdicionar) aoAdicionar() else criando = true })
            }
        }
        AnimatedVisibility(visible = erro != null, enter = fadeIn(), exit = fadeOut()) {
            // After erro becomes null the fade-out still draws this text, now empty.
            Text(
                erro.orEmpty(),
                modifier = Modifier.padding(top = 20.dp),
                style = Tipo.miudo.copy(color = Cores.erro),
                textAlign = TextAlign.Center,
            )
        }
        if (perfis.isNotEmpty()) {
            Spacer(Modifier.height(38.dp))
            BotaoVazado(
                if (editando) "Concluir" else "Editar perfis",
                aoTocar = { editando = !editando },
                modifier = Modifier.width(210.dp),
            )
        }
        Spacer(Modifier.height(16.dp))
        // Disabled while ocupado so leaving the account cannot overlap a pending operation.
        BotaoTexto("Sair da conta", aoTocar = aoSairDaConta, habilitado = !ocupado)
    }

    // Only the two success paths run the pending action. Closing the sheet drops it unrun, and
    // aoEsquecer also reports the profile through aoSelecionar before acting.
    pendentePin?.let { (perfil, acao) ->
        FolhaDePinDoPerfil(
            titulo = "Perfil de ${perfil.nome}",
            guardado = perfil.pinHash,
            criarNovo = false,
            conferirSenha = validarPin,
            aoConcluir = { _ ->
                acao()
                pendentePin = null
            },
            aoEsquecer = {
                aoSelecionar(perfil)
                acao()
                pendentePin = null
            },
            aoFechar = { pendentePin = null },
        )
    }

    // The sheet closes only when aoRenomear reports success through its callback; on failure it
    // stays open so the name can be retried.
    renomeando?.let { perfil ->
        FolhaRenomear(
            perfil = perfil,
            ocupado = ocupado,
            aoSalvar = { novoNome -> aoRenomear(perfil, novoNome) { if (it) renomeando = null } },
            aoAlterarPin = { renomeando = null; trocandoPin = perfil },
            aoFechar = { renomeando = null },
        )
    }

    // Sem PIN, a folha vai direto ao novo; com PIN, pede o atual antes, e "Esqueci o PIN" o tira.
    trocandoPin?.let { perfil ->
        FolhaDePinDoPerfil(
            titulo = "Perfil de ${perfil.nome}",
            guardado = perfil.pinHash,
            criarNovo = true,
            conferirSenha = validarPin,
            aoConcluir = { pin -> aoDefinirPin(pin, perfil); trocandoPin = null },
            aoEsquecer = { aoDefinirPin(null, perfil); trocandoPin = null },
            aoFechar = { trocandoPin = null },
        )
    }

    // criando starts again from the list whenever its size changes, so the sheet closes once the
    // profile is created.
    if (criando) {
        FolhaNovoPerfil(
            primeiro = perfis.isEmpty(),
            ocupado = ocupado,
            erro = erro,
            aoCriar = { aoCriar(it) },
            aoFechar = { if (perfis.isNotEmpty()) criando = false },
        )
    }

    // Same rule as renaming: the sheet stays until aoApagar reports success, and Cancel is
    // disabled while ocupado.
    apagando?.let { perfil ->
        Folha(
            aoFechar = { apagando = null },
            bloqueada = ocupado,
            conteudo = {
                Text("Remover ${perfil.nome}?", style = Tipo.titulo.copy(fontSize = 18.sp))
                Spacer(Modifier.height(8.dp))
                Text("O histórico e os favoritos deste perfil também saem.", style = Tipo.apoio)
                Spacer(Modifier.height(20.dp))
                BotaoSolido(
                    if (ocupado) "Removendo" else "Remover",
                    aoTocar = { aoApagar(perfil) { if (it) apagando = null } },
                    corFundo = Cores.erro,
                    carregando = ocupado,
                )
                Spacer(Modifier.height(10.dp))
                BotaoVazado("Cancelar", aoTocar = { apagando = null }, ativo = !ocupado)
            },
        )
    }
}

/**
 * Um perfil na escolha de perfis: a foto, ou a inicial na cor do perfil, com a moldura, o anel de
 * foco e, com PIN, o cadeado junto do nome. Tocar segue com [aoTocar]; segurar, com [aoSegurar].
 */
@Composable
private fun Avatar(
    perfil: Perfil,
    indice: Int,
    editando: Boolean,
    desabilitado: Boolean,
    selecionado: Boolean,
    destacado: Boolean,
    moldura: MolduraDoAvatar,
    comPin: Boolean,
    aoTocar: () -> Unit,
    aoSegurar: () -> Unit,
) {
    val fonte = remember { MutableInteractionSource() }
    val apertado by fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(if (apertado) 0.93f else 1f, tween(160, easing = SAIDA), label = "avatar")
    val ehTv = LocalEhTv.current
    var noFoco by remember { mutableStateOf(false) }
    // Destacado, o perfil selecionado mostra o anel mesmo sem foco.
    val progresso by animateFloatAsState(
        if (noFoco || (destacado && selecionado)) 1f else 0f, Movimento.resposta(), label = "anelPerfil",
    )
    Column(Modifier.alpha(if (desabilitado && !editando) 0.35f else 1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .scale(escala)
                .then(if (selecionado) Modifier.focoInicialTv() else Modifier)
                .focoTv(forma = CircleShape, emFoco = { noFoco = it })
                .anelDeAvatar(progresso)
                .combinedClickable(
                    interactionSource = fonte, indication = null, enabled = !desabilitado || editando,
                    onLongClick = aoSegurar, onClick = aoTocar,
                )
                .padding(if (ehTv) FOLGA_DO_ANEL else 0.dp)
                .molduraPremium(moldura)
                .size(if (ehTv) 104.dp else 78.dp)
                .clip(CircleShape)
                .background(Color(CORES_PERFIL[indice % CORES_PERFIL.size])),
            contentAlignment = Alignment.Center,
        ) {
            if (perfil.fotoUrl != null) {
                AsyncImage(perfil.fotoUrl, perfil.nome, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(
                    perfil.nome.trim().take(1).uppercase(),
                    style = Tipo.titulo.copy(color = Cores.fundo, fontSize = 30.sp.tamanhoTv(40.sp)),
                )
            }
        }
        Spacer(Modifier.height(9.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (comPin) {
                IconeCadeado(Modifier.size(12.dp), Cores.fraco)
                Spacer(Modifier.width(4.dp))
            }
            val estilo = Tipo.miudo.copy(fontSize = 12.sp.tamanhoTv(18.sp))
            Text(
                perfil.nome,
                style = if (noFoco) estilo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold) else estilo,
            )
        }
    }
}

@Composable
private fun FolhaNovoPerfil(
    primeiro: Boolean,
    ocupado: Boolean,
    erro: String?,
    aoCriar: (String) -> Unit,
    aoFechar: () -> Unit
) {
    var nome by remember { mutableStateOf("") }
    Folha(aoFechar, bloqueada = ocupado) {
        Text(
            text  = if (primeiro) "Criar seu perfil" else "Novo perfil",
            style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(22.dp))

        // O nome do perfil é limitado a 24 caracteres.
        CampoLinha(
            nome,
            { if (it.length <= 24) nome = it },
            "Ex.: Ana",
            limite = 24,
            rotulo = "Nome",
            erro = erro,
            habilitado = !ocupado)

        Spacer(Modifier.height(24.dp))

        // The name is passed untrimmed; only a blank name keeps the button disabled.
        BotaoSolido(texto = if (ocupado) "Criando" else "Criar perfil", aoTocar = { aoCriar(nome) }, habilitado = nome.isNotBlank(), carregando = ocupado)

        // On the first profile there is no Cancel button.
        if (!primeiro) {
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                texto    = "Cancelar",
                aoTocar  = aoFechar,
                ativo    = !ocupado)
        }
    }
}

// Anel duplo (contorno escuro e anel branco) desenhado sobre o avatar conforme o progresso.
private fun Modifier.anelDeAvatar(progresso: Float): Modifier = this.drawWithContent {
    drawContent()
    // Below this progress both rings would be nearly transparent, so only the content is drawn.
    if (progresso <= 0.01f) return@drawWithContent
    val w = 1.5.dp.toPx()
    val inner = 3.5.dp.toPx()
    val r = size.minDimension / 2f
    // Strokes are centred on the radius, so r − w/2 keeps the dark ring inside the bounds. For a
    // 48 dp avatar it spans 22.5–24 dp.
    drawCircle(Color.Black.copy(alpha = 0.6f * progresso), radius = r - w / 2f, style = Stroke(width = w))
    // The white ring starts where the dark ring ends. With the same 48 dp avatar it is centred at
    // 20.75 dp and spans 19–22.5 dp.
    drawCircle(Color.White.copy(alpha = progresso), radius = r - w - inner / 2f, style = Stroke(width = inner))
}

// Mantém o anel longe do conteúdo.
private val FOLGA_DO_ANEL = 7.dp

/**
 * Folha de renomear perfil — nome livre, até 24 caracteres.
 */
@Composable
private fun FolhaRenomear(
    perfil: Perfil,
    ocupado: Boolean,
    aoSalvar: (String) -> Unit,
    aoAlterarPin: () -> Unit,
    aoFechar: () -> Unit,
) {
    // Keyed on perfil.id, so the draft resets when another profile is shown but survives
    // recomposition for the same one.
    var nome by remember(perfil.id) { mutableStateOf(perfil.nome) }
    Folha(aoFechar, bloqueada = ocupado) {
        Text("Editar perfil", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(20.dp))
        // Edits that would exceed 24 characters are dropped whole, not truncated, so a long paste
        // leaves the field unchanged.
        CampoLinha(
            valor = nome,
            aoMudar = { if (it.length <= 24) nome = it },
            rotulo = "Nome",
            limite = 24,
            dica = "Nome",
            habilitado = !ocupado,
        )
        Spacer(Modifier.height(24.dp))
        // Enabled only for a non-blank name that differs from the current one; an unchanged or
        // all-space name cannot be saved.
        BotaoSolido(
            texto = if (ocupado) "Salvando" else "Salvar",
            aoTocar = { aoSalvar(nome) },
            habilitado = nome.isNotBlank() && nome != perfil.nome,
            carregando = ocupado,
        )
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Alterar PIN", aoAlterarPin, ativo = !ocupado)
        Spacer(Modifier.height(10.dp))
        // Disabled while saving, so this button cannot close the sheet mid-request.
        BotaoVazado("Cancelar", aoFechar, ativo = !ocupado)
    }
}

/**
 * Avatar do card de novo perfil — o "+" ou o cadeado.
 */
@Composable
private fun AvatarNovo(bloqueado: Boolean = false, aoClicar: () -> Unit) {
    // The clickable below shares this source; with indication = null, the scale is the only press
    // feedback.
    val fonte = remember { MutableInteractionSource() }
    val apertado by fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (apertado) 0.93f else 1f,
        animationSpec = tween(160, easing = SAIDA),
        label = "avatarNovo",
    )
    // Anel de foco, alargado na TV.
    val ehTv = LocalEhTv.current
    var noFoco by remember { mutableStateOf(false) }
    val progresso by animateFloatAsState(
        targetValue = if (noFoco) 1f else 0f,
        animationSpec = Movimento.resposta(),
        label = "anelNovo",
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        val tamanho = if (ehTv) 104.dp else 78.dp
        // Order matters: padding comes after the focus, ring and click modifiers, so on TV these
        // cover 104 + 2×7 = 118dp, while clip and background apply only to the inner circle.
        Box(
            modifier = Modifier
                .scale(escala)
                .focoTv(
                    forma = CircleShape,
                    emFoco = { noFoco = it },
                )
                .anelDeAvatar(progresso)
                .clickable(interactionSource = fonte, indication = null, onClick = aoClicar)
                .padding(if (ehTv) FOLGA_DO_ANEL else 0.dp)
                .size(tamanho)
                .clip(CircleShape)
                .background(Cores.superficie),
            contentAlignment = Alignment.Center,
        ) {
            if (bloqueado) {
                IconeCadeado(Modifier.size(22.dp), Cores.fraco)
            } else {
                IconeMais(Modifier.size(24.dp), Cores.acento)
            }
        }
        Spacer(Modifier.height(9.dp))
        val estilo = Tipo.miudo.copy(fontSize = 12.sp.tamanhoTv(18.sp))
        // Focus also brightens and bolds the label, following the same noFoco flag as the ring.
        Text(
            "Novo",
            style = if (noFoco) estilo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold) else estilo,
        )
    }
}

// Cores dos perfis.
private val CORES_PERFIL = listOf(0xFF5BE9B9, 0xFFF2C14E, 0xFF7FA8F5, 0xFFE58FB8, 0xFF9BE38F, 0xFFE5695F)

// Capas mostradas na tela de boas-vindas.
private val CAPAS_DE_BOAS_VINDAS = listOf(
    R.drawable.capa_inicio_01,
    R.drawable.capa_inicio_02,
    R.drawable.capa_inicio_03,
    R.drawable.capa_inicio_04,
    R.drawable.capa_inicio_05,
    R.drawable.capa_inicio_06,
    R.drawable.capa_inicio_07,
    R.drawable.capa_inicio_08,
    R.drawable.capa_inicio_09,
    R.drawable.capa_inicio_10,
    R.drawable.capa_inicio_11,
)
