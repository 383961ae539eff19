package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
