package br.rvplayer.player

import android.app.Activity
import android.content.res.Configuration
import android.view.Surface
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Linha de uma faixa selecionável; a selecionada ganha cor de destaque e um check.
@Composable
fun OpcaoFaixa(rotulo: String, selecionada: Boolean, aoClicar: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .focoTv()
            .clickable { aoClicar() }
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            rotulo,
            style = Tipo.corpo.copy(
                color = if (selecionada) Cores.sincronizado else Color.White,
                fontSize = 12.5.sp.tamanhoTv(18.sp),
            ),
            modifier = Modifier.weight(1f),
        )
        // Only the selected row gets the icon. Otherwise the weighted text fills the whole row.
        if (selecionada) IconeCheck(Modifier.size(13.dp), Cores.sincronizado)
    }
}

// Enquanto o player minimiza pelo gesto, a página esmaece e desce junto com o progresso.
fun Modifier.paginaQueSaiComOGesto(minimizacao: TransicaoDoPlayer?): Modifier =
    if (minimizacao == null) this
    else graphicsLayer {
        // Reading progress inside the graphicsLayer block means a change only redoes the layer,
        // with no recomposition of the page.
        val progresso = minimizacao.progresso.value
        alpha = opacidadeDaPagina(progresso)
        // At progress 0.5 the page sits 100.dp lower; at 1 it sits 200.dp lower. The value is
        // converted to pixels using the current density.
        translationY = progresso * 200.dp.toPx()
    }

// Verdadeiro quando a rotação natural (0° ou 180°) coincide com a orientação deitada da tela,
// ou seja, quando o aparelho é naturalmente deitado.
fun posicaoNaturalDeitada(atividade: Activity): Boolean {
    val rotacao = atividade.windowManager.defaultDisplay.rotation
    val posicaoNaturalDoAparelho = rotacao == Surface.ROTATION_0 || rotacao == Surface.ROTATION_180
    val vaiFicarDeitado = atividade.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // True in two cases: rotation 0° or 180° while landscape, or rotation 90° or 270° while
    // portrait. Both mean the device's natural orientation is landscape.
    return posicaoNaturalDoAparelho == vaiFicarDeitado
}

// Painel mostrado quando o conteúdo da sala não está na lista do usuário.
@Composable
fun PainelSemTitulo(daSala: Conteudo, aoEscolher: () -> Unit, aoSair: () -> Unit) {
    CamadaSobreVideo(aoSair, 0.9f) {
        Column(
            Modifier
                .align(Alignment.Center)
                .padding(horizontal = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Para séries mostra o nome da série; senão, o título do conteúdo.
            val nome = daSala.serieNome?.takeIf { daSala.tipo == "series" } ?: daSala.titulo
            Text(
                "\"$nome\" não está na sua lista",
                textAlign = TextAlign.Center,
                style = Tipo.corpo.copy(color = Color.White, fontSize = 15.sp.tamanhoTv(18.sp)),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "Se ele estiver com outro nome, escolha na sua lista e a sala continua junto.",
                textAlign = TextAlign.Center,
                style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
            )
            Spacer(Modifier.height(24.dp))
            BotaoSolido("Escolher na minha lista", aoEscolher, modifier = Modifier.width(260.dp))
            Spacer(Modifier.height(10.dp))
            BotaoVazado("Voltar ao catálogo", aoSair, modifier = Modifier.width(260.dp))
        }
    }
}
