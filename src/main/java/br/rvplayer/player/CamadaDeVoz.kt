package br.rvplayer.player

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

/**
 * Camada da pesquisa por voz: atende os pedidos de [PedidoDeVoz] e mostra o cartão
 * enquanto a escuta está no ar.
 */
@Composable
fun CamadaDeVoz(
    aoBuscar: (String) -> Unit,
    aoComecar: () -> Unit = {},
    aoAcabar: () -> Unit = {},
    comBarra: Boolean = false,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Se o pedido de fora trouxe um destino próprio para a frase.
    val paraABusca = remember { mutableStateOf(false) }

    // Permissão do microfone: concedida, começa a ouvir; negada, toca o som de cancelado.
    val pedirPermissao = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { concedida ->
        if (concedida) comecar(aoComecar, context, aoAcabar, paraABusca, aoBuscar)
        else somDeCancelado()
    }

    // Pedido vindo de outra tela.
    val pedidosAoEntrar = remember { PedidoDeVoz.pedidos }
    LaunchedEffect(PedidoDeVoz.pedidos) {
        // The count found on entering is taken as no request yet, so the first composition (also
        // on coming back to the screen) never opens the microphone; only a later change of the
        // count starts listening.
        if (PedidoDeVoz.pedidos == pedidosAoEntrar) return@LaunchedEffect
        // When listening is not possible, the cancelled tone plays and no permission is asked for.
        if (!OuvinteDeVoz.podeOuvir(context)) { somDeCancelado(); return@LaunchedEffect }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) comecar(aoComecar, context, aoAcabar, paraABusca, aoBuscar)
        else pedirPermissao.launch(Manifest.permission.RECORD_AUDIO)
    }

    // Não deixar o microfone aceso quando a camada sai da composição.
    DisposableEffect(Unit) { onDispose { OuvinteDeVoz.cancelar() } }

    // Enquanto a fala está no ar, o botão Voltar fecha a fala (descartando), não a tela
    // de baixo. Recriado a cada pedido.
    key(PedidoDeVoz.pedidos) {
        // Enabled only while listening is active, so outside it Back still reaches the screen
        // below.
        androidx.activity.compose.BackHandler(
            enabled = OuvinteDeVoz.estado != EstadoDaVoz.PARADO,
        ) { OuvinteDeVoz.descartar() }
    }

    val ehTv = LocalEhTv.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        androidx.compose.animation.AnimatedVisibility(
            visible = OuvinteDeVoz.estado != EstadoDaVoz.PARADO,
            modifier = Modifier
                .navigationBarsPadding()
                .padding(bottom = if (comBarra && !ehTv) ESPACO_DA_BARRA + 8.dp else 36.dp),
            enter = fadeIn(
                animationSpec = Movimento.entrada(),
                initialAlpha = 0f,
            ) + slideInVertically(animationSpec = Movimento.entrada()) { it / 2 } +
                scaleIn(
                    animationSpec = Movimento.entrada(),
                    initialScale = 0.9f,
                ),
            exit = fadeOut(
                animationSpec = androidx.compose.animation.core.tween(
                    durationMillis = 450,
                    easing = androidx.compose.animation.core.FastOutSlowInEasing,
                ),
                targetAlpha = 0f,
            ),
        ) {
            val voz = OuvinteDeVoz.estado
            val nivel = OuvinteDeVoz.nivel
            val parcial = OuvinteDeVoz.parcial
            // Remembered so the card gets the same lambda instances while nivel and parcial
            // recompose it.
            val cancelar = remember { { OuvinteDeVoz.descartar() } }
            val enviar = remember { { OuvinteDeVoz.parar() } }
            CartaoDeVoz(
                estado = voz,
                nivel = nivel,
                parcial = parcial,
                paraABusca = paraABusca.value,
                ehTv = ehTv,
                aoCancelar = cancelar,
                aoEnviar = enviar,
                compacto = !ehTv,
            )
        }
    }
}

/**
 * Começa a ouvir. Chamada de dois lugares: permissão recém-dada e pedido de fora.
 */
private fun comecar(
    aoComecar: () -> Unit,
    context: android.content.Context,
    aoAcabar: () -> Unit,
    paraABusca: androidx.compose.runtime.MutableState<Boolean>,
    aoBuscar: (String) -> Unit,
) {
    // The destination is read once, when listening begins, so a later change to
    // PedidoDeVoz.paraABusca does not redirect a phrase already being heard.
    val aBusca = PedidoDeVoz.paraABusca
    paraABusca.value = aBusca != null
    aoComecar()
    OuvinteDeVoz.ouvir(context, aoAcabar) { dito ->
        // Fim da escuta: sem frase, toca o som de cancelado.
        aoAcabar()
        // aoAcabar has already run by this point, so it fires both when a phrase arrives and when
        // it does not.
        if (dito == null) { somDeCancelado(); return@ouvir }
        // Pedido de fora com destino próprio: a frase vai para ele.
        aBusca?.let { return@ouvir it(dito) }
        aoBuscar(dito)
    }
}

/** O cartão da fala: o espectro segue o nível do microfone e o texto mostra o que já
 *  foi entendido.
 *
 *  Na TV não há botões: o cartão diz que "OK" envia e "Voltar" cancela. Fora da TV os
 *  dois botões são clicáveis. */
@Composable
fun CartaoDeVoz(
    estado: EstadoDaVoz,
    nivel: Float,
    parcial: String,
    paraABusca: Boolean,
    ehTv: Boolean,
    aoCancelar: () -> Unit,
    aoEnviar: () -> Unit,
    /** Versão menor do cartão. */
    compacto: Boolean = false,
) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(if (compacto) 22.dp else 28.dp))
            .background(Color.Black.copy(alpha = 0.78f))
            .padding(horizontal = if (compacto) 16.dp else 26.dp, vertical = if (compacto) 12.dp else 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconeMicrofone(
                Modifier.size(if (compacto) 22.dp else 30.dp),
                Color.White,
            )
            Spacer(Modifier.width(if (compacto) 12.dp else 18.dp))
            EspectroDeVoz(
                nivel = nivel,
                entendendo = estado == EstadoDaVoz.ENTENDENDO,
                modifier = Modifier.size(if (compacto) 120.dp else 170.dp, if (compacto) 32.dp else 46.dp),
            )
        }
        Spacer(Modifier.height(if (compacto) 8.dp else 10.dp))
        Text(
            text = when {
                // Partial text wins over the status line as soon as it has anything other than
                // blanks.
                parcial.isNotBlank() -> parcial
                estado == EstadoDaVoz.ENTENDENDO -> "Entendendo…"
                else -> "Fale o que procurar"
            },
            style = Tipo.corpo.copy(color = Color.White, fontSize = if (compacto) 13.sp else 15.sp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = if (compacto) 260.dp else 320.dp),
        )
        // Buttons and the key hint only show while listening; once understanding starts, the card
        // can no longer be sent or cancelled from here.
        if (estado == EstadoDaVoz.OUVINDO) {
            Spacer(Modifier.height(if (compacto) 10.dp else 14.dp))
            if (ehTv) {
                // Na TV, sem botões: só a dica das teclas. O Voltar é tratado pelo
                // BackHandler de CamadaDeVoz.
                Text(
                    text = "OK envia  ·  Voltar cancela",
                    style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp),
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BotaoDaVoz(
                        texto = "Cancelar",
                        cor = Color.White.copy(alpha = 0.14f),
                        aoClicar = aoCancelar,
                        compacto = compacto,
                        icone = {
                            IconeFechar(
                                Modifier.size(if (compacto) 14.dp else 16.dp),
                                Color.White,
                            )
                        },
                    )
                    Spacer(Modifier.width(if (compacto) 10.dp else 14.dp))
                    BotaoDaVoz(
                        texto = "Enviar",
                        cor = Cores.acento,
                        aoClicar = aoEnviar,
                        compacto = compacto,
                        icone = {
                            IconeCheck(
                                Modifier.size(if (compacto) 15.dp else 18.dp),
                                Cores.fundo,
                            )
                        },
                    )
                }
            }
        }
    }
}

/** Botão pequeno com ícone + rótulo para os dois lados da pesquisa por voz. */
@Composable
private fun BotaoDaVoz(
    texto: String,
    cor: Color,
    aoClicar: () -> Unit,
    compacto: Boolean,
    icone: @Composable () -> Unit,
) {
    val origem = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(22.dp))
            .background(cor)
            .clickable(interactionSource = origem, indication = null, onClick = aoClicar)
            .padding(
                start = if (compacto) 12.dp else 14.dp,
                end = if (compacto) 14.dp else 18.dp,
                top = if (compacto) 8.dp else 10.dp,
                bottom = if (compacto) 8.dp else 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icone()
        Spacer(Modifier.width(if (compacto) 6.dp else 8.dp))
        Text(
            text = texto,
            style = Tipo.corpo.copy(
                color = if (cor == Cores.acento) Cores.fundo else Color.White,
                fontSize = if (compacto) 13.sp else 14.sp,
            ),
        )
    }
}

/** As barras que dançam: altura segue o nível do microfone; na hora de entender
 *  ondulam sozinhas. */
@Composable
fun EspectroDeVoz(
    nivel: Float,
    entendendo: Boolean,
    modifier: Modifier = Modifier,
) {
    // One loop covers a full 2π sine cycle, so Restart loops without a visible jump; the wave
    // moves at half speed while understanding.
    val fase by androidx.compose.animation.core.rememberInfiniteTransition(label = "espectro")
        .animateFloat(
            initialValue = 0f,
            targetValue = 6.2831855f,
            animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                animation = androidx.compose.animation.core.tween(
                    durationMillis = if (entendendo) 1400 else 700,
                    easing = androidx.compose.animation.core.LinearEasing,
                ),
                repeatMode = androidx.compose.animation.core.RepeatMode.Restart,
            ),
            label = "faseEspectro",
        )
    val acento = Cores.acento
    androidx.compose.foundation.Canvas(modifier) {
        // 13 barras, centro mais alto — a forma de um espectro de verdade.
        val barras = 13
        // Bars are narrower than their slots, e.g. a 120dp width gives 120 / 23.4 * 0.8 ≈ 4.1dp
        // per bar inside a slot of about 9.2dp.
        val largura = size.width / (barras * 1.8f) * 0.8f
        repeat(barras) { i ->
            val meio = (barras - 1) / 2f
            // With 13 bars meio is 6: bar 6 weighs 1 and bars 0 and 12 weigh 0.45.
            val peso = 1f - (kotlin.math.abs(i - meio) / meio) * 0.55f
            // Maps the sine to 0..1; each bar is 0.7 rad ahead of the previous one, which makes
            // the wave travel.
            val onda = (kotlin.math.sin(fase + i * 0.7f) + 1f) / 2f
            // While understanding, height ignores nivel and stays between 0.2 and 0.45. Otherwise
            // silence (nivel 0) still leaves bars at 0.12, and a peak such as weight 1, nivel 1,
            // onda 1 gives 1.12, clamped to 1.
            val fracao = if (entendendo) onda * 0.25f + 0.2f
            else (peso * nivel * (onda * 0.45f + 0.55f) + 0.12f).coerceIn(0.08f, 1f)
            val altura = size.height * fracao
            // Centres each bar in its slot: slot start plus half the leftover width.
            val x = i * (size.width / barras) + (size.width / barras - largura) / 2f
            // Bars grow from the vertical middle, both up and down.
            val topo = (size.height - altura) / 2f
            drawRoundRect(
                color = acento,
                topLeft = androidx.compose.ui.geometry.Offset(x, topo),
                size = androidx.compose.ui.geometry.Size(largura, altura),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(largura / 2f, largura / 2f),
            )
        }
    }
}

/** Toca um tom curto avisando que a escuta foi cancelada. Melhor esforço: som que não
 *  tocou não derruba nada. */
fun somDeCancelado() {
    runCatching {
        // ToneGenerator can throw when it cannot be created; runCatching swallows that, so a
        // failed tone is silent. Volume 70 is on its 0 to 100 scale.
        val tom = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70)
        tom.startTone(ToneGenerator.TONE_PROP_NACK, 220)
        // Released 400ms later, after the 220ms tone has ended, on the main looper so it runs even
        // when called off the main thread.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ tom.release() }, 400)
    }
}
