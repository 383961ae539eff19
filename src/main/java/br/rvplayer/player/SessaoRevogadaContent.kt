/*
 * Column content for a revoked session, callable only inside a Column: a title picked from the
 * session flag, a sign-in-again hint, and a button that acknowledges.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.SessaoRevogadaContent(sessao: SessaoViewModel) {
    // Read on each recomposition: true gives the other-device message, false the generic
    // disconnect one.
    Text(
        text = if (sessao.revogadoPorOutroAparelho) "Sua conta foi conectada em outro aparelho"
               else "Este aparelho foi desconectado",
        style = Tipo.titulo.copy(fontSize = 18.sp),
    )
    Spacer(Modifier.height(8.dp))
    Text("Para usar aqui, entre de novo com email e senha.", style = Tipo.apoio)
    Spacer(Modifier.height(20.dp))
    // Tapping hands the acknowledgement back to the view model.
    BotaoSolido("Entendi", aoTocar = { sessao.aceitarRevogacao() })
}
