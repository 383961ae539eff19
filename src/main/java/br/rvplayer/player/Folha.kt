/*
 * Shows a modal sheet in one of three ways: a TV window when LocalEhTv is true, an in-place
 * FolhaDesenhada when no CamadaDeFolhas is provided, or otherwise an entry pushed onto that
 * layer's pilha for the layer to draw. The entry holds state holders instead of plain values, so
 * the layer always sees the caller's latest locals and content.
 */
package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import kotlinx.coroutines.launch

/**
 * Null by default, in which case Folha draws the sheet in place.
 */
val LocalCamadaDeFolhas: ProvidableCompositionLocal<CamadaDeFolhas?> = compositionLocalOf { null }


/** Folha modal que funciona como portal do Compose quando ha uma camada de folhas ativa. */
@Composable
fun Folha(
    aoFechar: () -> Unit,
    alturaMaxima: Float = 0.88f,
    margemHorizontal: Dp = 18.dp,
    fecharAgora: Boolean = false,
    bloqueada: Boolean = false,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // Held as state so the lambda below, created only once, still reads the newest bloqueada and
    // aoFechar when it runs.
    val bloqueadaAtual = rememberUpdatedState(bloqueada)
    val aoFecharAtual = rememberUpdatedState(aoFechar)
    // Ignora o pedido de fechar enquanto a folha estiver bloqueada
    val aoFecharSeguro = remember {
        {
            if (!bloqueadaAtual.value) {
                aoFecharAtual.value.invoke()
            }
        }
    }

    if (LocalEhTv.current) {
        JanelaTv(
            aoFechar = aoFecharSeguro,
            conteudo = { conteudo() },
        )

        // Keyed on fecharAgora, so it reruns when the flag changes and calls aoFechar only when
        // the flag is true.
        LaunchedEffect(fecharAgora) {
            if (fecharAgora) {
                aoFechar()
            }
        }
        return
    }

    val camada = LocalCamadaDeFolhas.current
    if (camada == null) {
        FolhaDesenhada(
            onFechar = aoFechar,
            alturaFracao = alturaMaxima,
            paddingHorizontal = margemHorizontal,
            fecharAgora = fecharAgora,
            travada = bloqueada,
            conteudo = conteudo,
        )
        return
    }

    // Captures the caller's composition locals so the layer can compose the sheet with them
    // outside this call site.
    val contextoAtual = rememberUpdatedState(currentCompositionLocalContext)
    val conteudoAtual = rememberUpdatedState<@Composable () -> Unit> {
        FolhaDesenhada(
            onFechar = aoFechar,
            alturaFracao = alturaMaxima,
            paddingHorizontal = margemHorizontal,
            fecharAgora = fecharAgora,
            travada = bloqueada,
            conteudo = conteudo,
        )
    }
    // Remembered so the same instance that is added is later removed.
    val entrada = remember { CamadaDeFolhas.Entrada(contextoAtual, conteudoAtual) }
    // Keyed on camada: if the layer changes, the entry is removed from the old pilha before being
    // added to the new one.
    DisposableEffect(camada) {
        camada.pilha.add(entrada)
        onDispose {
            camada.pilha.remove(entrada)
        }
    }
}

/*
 * Draws a bottom sheet entirely in Compose: a full-screen dimmed backdrop plus a column pinned to
 * the bottom edge. One Animatable progress value drives entry and exit, moving to 1 while not
 * closing and to 0 once closing is set, after which the latest onFechar runs. Back, a backdrop tap
 * (both ignored while travada is true), fecharAgora or the drag release can request closing. A
 * second Animatable holds the downward drag offset, fed by leftover content scroll and by the
 * handle, and released through soltarFolha.
 */
/**
 * Container de sheet 100% Compose. Fundo translúcido cobre a tela inteira,
 * folha anima entrada/saída, BackHandler e clique fora iniciam o fecho, que
 * termina chamando [onFechar]. Arrastar pra baixo dentro do conteúdo também
 * pode fechar.
 *
 * @param travada quando true, backdrop e BackHandler ignoram cliques e voltar;
 *   o backdrop mantém o visual do estado aberto.
 * @param fecharAgora quando vira true roda a animação de saída normalmente.
 */
@Composable
private fun FolhaDesenhada(
	onFechar: () -> Unit,
	alturaFracao: Float,
	paddingHorizontal: Dp,
	fecharAgora: Boolean,
	travada: Boolean,
	conteudo: @Composable ColumnScope.() -> Unit
) {
	// Kept as the MutableState object, not only a delegate, so the same state can be handed to
	// soltarFolha.
	val fechandoEstado = remember { mutableStateOf(false) }
	var fechando by fechandoEstado
	// fecharAgora=true: fecha com a mesma animação de saída do Voltar.
	LaunchedEffect(fecharAgora) { if (fecharAgora) fechando = true }
	// 0 means hidden and 1 fully shown; starting at 0 makes the first composition animate in.
	val progresso = remember { Animatable(0f) }
	// The effect below calls the newest callback even if the caller passes a new lambda during the
	// exit animation.
	val fecharAtual by androidx.compose.runtime.rememberUpdatedState(onFechar)
	// Kept as a State so gesture callbacks and soltarFolha read the current lock value, not the
	// one captured when they were created.
	val travadaEstado = androidx.compose.runtime.rememberUpdatedState(travada)
	val travadaAtual by travadaEstado
	BackHandler {
		if (!travadaAtual) fechando = true
	}

	// Keyed on fechando: flipping it cancels a running entry animation and starts the exit;
	// onFechar runs only after the exit animation completes.
	LaunchedEffect(fechando) {
		if (!fechando) {
			progresso.animateTo(1f, Movimento.entrada())
		} else {
			progresso.animateTo(0f, Movimento.saida())
			fecharAtual()
		}
	}

	// --- Fecho por arrasto: o container da folha acompanha, via nested scroll,
	// o scroll que sobra pra baixo no conteúdo.
	val alturaTela = LocalConfiguration.current.screenHeightDp.dp
	val density = LocalDensity.current
	val scope = rememberCoroutineScope()
	val arrasto = remember { Animatable(0f) }
	// Drag distance in pixels used as the release threshold; at density 2.75 it is 302.5 px.
	val limiteParaFechar = with(density) { 110.dp.toPx() }
	// Connection recriado se o limiar mudar.
	val ponte = remember(limiteParaFechar) { object : NestedScrollConnection {
		/**
		 * Upward scroll while the sheet is pulled down first lifts the sheet. Example: available.y
		 * = -50 with arrasto 30 gives aplicado = -30, so the sheet returns to 0 and the remaining
		 * -20 reaches the content.
		 */
		override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
			if (available.y < 0f && arrasto.value > 0f) {
				val aplicado = -minOf(-available.y, arrasto.value)
				// snapTo suspends, so it runs in a coroutine; the returned offset reports the
				// consumption before the snap lands.
				scope.launch { arrasto.snapTo(arrasto.value + aplicado) }
				return Offset(0f, aplicado)
			}
			return Offset.Zero
		}
		/**
		 * Only downward scroll the content could not use, such as when it is already at its top,
		 * is added to the drag offset.
		 */
		override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
			if (available.y <= 0f || source != NestedScrollSource.Drag) return Offset.Zero
			scope.launch { arrasto.snapTo(arrasto.value + available.y) }
			return Offset(0f, available.y)
		}
		/**
		 * A fling belongs to the sheet only while it is displaced; then the whole velocity is
		 * consumed so the content does not fling as well.
		 */
		override suspend fun onPreFling(available: Velocity): Velocity {
			if (arrasto.value <= 0f) return Velocity.Zero
			soltarFolha(scope, arrasto, limiteParaFechar, travadaEstado, fechandoEstado, available.y)
			return available
		}
	} }

	// Desce conforme a entrada anima e acompanha o arrasto.
	val deslocamento = ((1f - progresso.value) * with(density) { 40.dp.toPx() } + arrasto.value).roundToInt()

	Box(Modifier.fillMaxSize()) {
		// Backdrop: cobre a tela inteira. Fica mais claro conforme a folha é
		// puxada pra baixo.
		val fatorSolto = 1f - (arrasto.value / (limiteParaFechar * 3f)).coerceIn(0f, 0.65f)
		// fatorSolto = 1 - min(arrasto / (3 × limit), 0.65): with arrasto equal to the limit it is
		// about 0.67, giving alpha 0.55 × 0.67 ≈ 0.37; it never drops below 0.35, so the dim stays
		// at least about 0.19, further scaled by progresso.
		val fundo = Modifier
			.fillMaxSize()
			.alpha(progresso.value)
			.background(Color.Black.copy(alpha = 0.55f * fatorSolto))
			.focoTv()
		// Área de clique: mantém o visual do estado aberto mesmo travada.
		val interactionSource = remember { MutableInteractionSource() }
		// clickable consumes taps even while locked, with no ripple, so they never reach whatever
		// lies behind the sheet.
		Box(
			modifier = fundo.clickable(
				interactionSource = interactionSource,
				indication = null,
				onClick = { if (!travadaAtual) fechando = true }
			)
		)

		// Folha: encaixada no rodapé, topo arredondado, altura limitada à fração
		// da tela. imePadding() encolhe a área útil quando o teclado abre.
		Box(
			modifier = Modifier
				.fillMaxSize()
				.imePadding(),
			contentAlignment = Alignment.TopStart
		) {
			// offset and alpha come before clip and background, so the rounded surface moves and
			// fades as one piece; nestedScroll sits outside the paddings so scroll from anything
			// in conteudo reaches ponte. heightIn caps it at alturaFracao of screen height, e.g.
			// 0.6 of 800 dp is 480 dp.
			Column(
				modifier = Modifier
					.align(Alignment.BottomCenter)
					.fillMaxWidth()
					.heightIn(max = alturaTela * alturaFracao)
					.offset { IntOffset(0, deslocamento) }
					.alpha(progresso.value)
					.clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
					.background(Cores.superficie)
					.nestedScroll(ponte)
					.navigationBarsPadding()
					.padding(horizontal = paddingHorizontal)
					.padding(top = 9.dp, bottom = 20.dp),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				// Alça: arrastar por ela também move e pode fechar a folha.
				val dragState = androidx.compose.foundation.gestures.rememberDraggableState { delta ->
					arrastarFolha(scope, arrasto, delta)
				}
				// The 40 dp and 8 dp padding make the touch target much larger than the 34 × 3.5
				// dp bar; release velocity goes to soltarFolha just as the nested-scroll fling
				// does.
				Box(
					modifier = Modifier
						.align(Alignment.CenterHorizontally)
						.draggable(
							state = dragState,
							orientation = Orientation.Vertical,
							onDragStopped = { velocidade ->
								soltarFolha(scope, arrasto, limiteParaFechar, travadaEstado, fechandoEstado, velocidade)
							}
						)
						.padding(horizontal = 40.dp, vertical = 8.dp)
				) {
					// Barra de arraste.
					Box(Modifier.width(34.dp).height(3.5.dp).clip(RoundedCornerShape(2.dp)).background(Cores.linha2))
				}

			Spacer(Modifier.height(7.dp))

			// Caller content lays out in the sheet's ColumnScope, inheriting its padding, height
			// cap and nested-scroll connection.
			conteudo()
			}
		}
	}
}
