package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import kotlinx.coroutines.flow.first
import kotlin.math.abs

/**
 * A morfose do player: o vídeo se move pelo progresso, que vai de 0 (tela cheia)
 * a 1 (entregue ao mini).
 */
class TransicaoDoPlayer {

    // O gesto de arraste está em curso.
    var arrastando by mutableStateOf(false)

    /** Onde o vídeo está na tela cheia; `null` enquanto não aferido. */
    var origem by mutableStateOf<Rect?>(null)

    /** A vaga em que o vídeo deve pousar; `null` enquanto não há vaga. */
    var alvoDoVideo by mutableStateOf<Rect?>(null)

    /** O vídeo está sendo entregue ao mini. */
    var entregandoAoMini by mutableStateOf(false)

    /** Uma expansão está em curso (ver [expandir]). */
    var expandindo by mutableStateOf(false)

    val progresso = Animatable(0f)

    /** A medida da travessia: a distância vertical entre origem e alvo; sem elas, uma fração da tela. */
    fun distancia(alturaDaTela: Float): Float {
        val origem = origem
        val alvo = alvoDoVideo
        // The floor of 30% of the screen height keeps the divisor in arrastar away from zero when
        // origin and target almost line up. On a 2000 screen with a 100 gap, the distance is 600.
        return (if (origem != null && alvo != null) abs(alvo.top - origem.top)
        else 0.6f * alturaDaTela)
            .coerceAtLeast(alturaDaTela * 0.3f)
    }

    /** Segue o dedo: [dy] soma ao progresso, travado em 0..1. */
    suspend fun arrastar(dy: Float, alturaDaTela: Float) {
        // Dragging the full distance moves progress from 0 to 1. With a distance of 600, a dy of
        // 60 adds 0.1.
        progresso.snapTo((progresso.value + dy / distancia(alturaDaTela)).coerceIn(0f, 1f))
    }

    /** Anima o progresso até o alvo escolhido. */
    suspend fun animarAte(alvo: Float) {
        progresso.animateTo(alvo, Movimento.morfose())
    }

    /** Soltou o arrasto: conclui (true) quando [deveConcluir]; senão o progresso volta a 0. */
    suspend fun soltar(velocidade: Float): Boolean {
        arrastando = false
        if (deveConcluir(progresso.value, velocidade)) return true
        animarAte(0f)
        return false
    }

    /** Espera a origem ser aferida, volta o progresso a 0 e encerra a expansão. */
    suspend fun expandir() {
        // Suspends until origem is measured, because aplicar hides the video whenever progress is
        // above 0 with no origin.
        snapshotFlow { origem != null }.first { it }
        animarAte(0f)
        expandindo = false
    }

    /** Recolhe os estados do gesto. */
    fun reiniciar() {
        arrastando = false
        entregandoAoMini = false
        expandindo = false
    }

    /**
     * Posiciona o vídeo na camada conforme o progresso. Tela cheia é o repouso: nada a pôr.
     */
    fun aplicar(camada: GraphicsLayerScope) {
        val p = progresso.value
        val origem = origem
        // With no target, the layer is left untouched, even its alpha.
        val alvo = alvoDoVideo ?: return

        // Sem origem a trajetória não tem onde começar: o vídeo some assim que o progresso sai do repouso.
        if (origem == null) {
            if (p > 0f) camada.alpha = 0f
            return
        }
        // At 0 the layer keeps its defaults, which is full screen.
        if (p == 0f) return

        // A origem é a caixa; o vídeo pinta 16:9 dentro dela, e é esse quadro que vai ao alvo.
        val t = escalaEDeslocamento(origem, videoEncaixado(origem), alvo)

        // The pivot is the top-left corner because dx and dy are computed from the left and top
        // edges. A centred pivot would shift the frame as it scales.
        camada.transformOrigin = TransformOrigin(0f, 0f)
        // Scale goes linearly from 1 to t.escala. The same factor on both axes keeps the frame at
        // 16:9.
        camada.scaleX = 1f + (t.escala - 1f) * p
        camada.scaleY = 1f + (t.escala - 1f) * p
        camada.translationX = t.dx * p
        camada.translationY = t.dy * p
    }
}
