/*
 * Two full-screen Compose screens share the app background and brand mark: a loading screen with a
 * fixed sync indicator, and a screen shown when a connection fails. The failure screen takes all
 * its state from the caller. temInternet decides whether the text blames the device's connection
 * or the server. tentando marks a retry in progress: it relabels the retry button and locks
 * sign-out until the caller clears it.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Telas de conta do app: carregar, conectar, sem conexão.
 */

/**
 * Endereço do site do app.
 */
val SITE_DO_APP = "https://site-do-app.example/"

@Composable
fun TelaCarregando() {
    Box(
        Modifier.fillMaxSize().background(Cores.fundo),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Marca()
            Spacer(Modifier.height(20.dp))
            IndicadorSync(0L, tamanho = 34.dp, fixo = true)
        }
    }
}

@Composable
fun TelaSemConexao(
    detalhe: String?,
    temInternet: Boolean,
    tentando: Boolean,
    aoTentar: () -> Unit,
    aoSairDaConta: () -> Unit,
) {
    Box(
        Modifier.fillMaxSize().background(Cores.fundo).padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Marca(false)
            Spacer(Modifier.height(22.dp))
            Text(
                if (!temInternet) {
                    // The detail is only shown when there is no internet, and it is ignored
                    // otherwise. For example, detalhe "Wi-Fi" gives "Sem conexão, Wi-Fi", while
                    // null gives plain "Sem conexão".
                    detalhe?.let { "Sem conexão, $it" } ?: "Sem conexão"
                } else {
                    "O servidor não respondeu"
                },
                style = Tipo.titulo.copy(fontSize = 20.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (!temInternet) {
                    "Quando a internet voltar, o app tenta de novo sozinho."
                } else {
                    "Tente de novo em instantes."
                },
                style = Tipo.apoio,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = 420.dp),
            )
            Spacer(Modifier.height(22.dp))
            // aoTentar runs only on tap. The caller must set tentando itself, and that flag
            // switches the label to "Tentando" and turns on the button's loading state.
            BotaoSolido(
                if (tentando) "Tentando" else "Tentar de novo",
                aoTocar = aoTentar,
                modifier = Modifier.width(260.dp).focoInicialTv(),
                carregando = tentando,
            )
            Spacer(Modifier.height(10.dp))
            // Sign-out is disabled while tentando is true, so leaving the account cannot start in
            // the middle of a retry.
            BotaoVazado(
                "Sair da conta",
                aoTocar = aoSairDaConta,
                ativo = !tentando,
                modifier = Modifier.width(260.dp),
            )
        }
    }
}
