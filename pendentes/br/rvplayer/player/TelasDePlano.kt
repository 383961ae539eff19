package br.rvplayer.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Tela de planos. */
@Composable
fun TelaPlanos(
    recurso: Recurso,
    plano: Plano,
    iniciandoTeste: Boolean,
    aoComecarTeste: () -> Unit,
    aoFechar: () -> Unit,
    opcoes: List<OpcaoDePlano> = OPCOES_PADRAO,
    aoVerNoSite: () -> Unit = {},
) {
    val ehTv = LocalEhTv.current
    // The sheet stays blocked while the trial starts, so it cannot be dismissed mid-request.
    Folha(aoFechar = aoFechar, bloqueada = iniciandoTeste) {
        // Na TV o conteúdo rola.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (ehTv) Modifier.verticalScroll(rememberScrollState()) else Modifier),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Coroa(Modifier.size(22.dp))
                Spacer(Modifier.width(10.dp))
                Text(
                    recurso.titulo,
                    style = Tipo.titulo.copy(fontSize = 19.sp.tamanhoTv(24.sp)),
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(recurso.texto, style = Tipo.apoio)
            Spacer(Modifier.height(18.dp))
            if (ehTv) {
                // Na TV o QR code leva ao site de planos.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    QrCode(url = "https://assinatura.example/planos", tamanho = 196.dp)
                    Spacer(Modifier.width(28.dp))
                    // The weight gives the text column whatever width remains after the fixed 196
                    // dp QR and 28 dp gap.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Aponte a câmera do celular",
                            style = Tipo.corpo.copy(fontWeight = FontWeight.SemiBold),
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "ou abra ${"https://assinatura.example/planos".removePrefix("https://")}. " +
                                "Pague no celular e a TV vira premium sozinha.",
                            style = Tipo.apoio,
                        )
                        Spacer(Modifier.height(14.dp))
                        ListaDeOpcoes(opcoes)
                    }
                }
            } else {
                ListaDeVantagens()
                Spacer(Modifier.height(16.dp))
                ListaDeOpcoes(opcoes)
            }
            Spacer(Modifier.height(20.dp))
            // With a trial, the trial button comes first and, off TV, a secondary site button
            // follows. Without a trial, TV shows no site button at all.
            if (plano.testeDisponivel) {
                BotaoSolido(
                    titulo = if (iniciandoTeste) "Começando" else "Começar 7 dias grátis",
                    aoClicar = aoComecarTeste,
                    carregando = iniciandoTeste,
                )
                Spacer(Modifier.height(10.dp))
                // Fora da TV também dá para assinar no site.
                if (!ehTv) BotaoVazado(titulo = "Assinar no site", aoClicar = aoVerNoSite)
            } else if (!ehTv) {
                // Na TV o QR acima já leva ao site.
                BotaoSolido(titulo = "Assinar no site", aoClicar = aoVerNoSite)
            }
            Spacer(Modifier.height(10.dp))
            // Disabled for the same reason the sheet is blocked, so closing cannot race the trial
            // start.
            BotaoVazado(
                titulo = "Agora não",
                aoClicar = aoFechar,
                habilitado = !iniciandoTeste,
            )
        }
    }
}
