/*
 * Builds the Compose sheets that sell the premium plan: the plans screen, the free-trial offer and
 * the notice that the trial has ended, each drawn inside a Folha. TelaPlanos reads LocalEhTv once
 * and picks a layout from it: on TV a QR code beside the price options, elsewhere the benefit list
 * above them. A starting-trial flag (iniciandoTeste, iniciando) is passed to Folha as bloqueada
 * and also disables "Agora não", so closing stays gated while the trial request runs. Two private
 * helpers, ListaDeVantagens and ListaDeOpcoes, draw the benefit rows and the price cards and are
 * shared by these sheets.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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
    // This one flag decides three things below: whether the column scrolls, QR layout versus
    // benefit list, and whether any "Assinar no site" button is shown.
    val ehTv = LocalEhTv.current
    // Passing iniciandoTeste as bloqueada matches the ativo = !iniciandoTeste on "Agora não", so
    // both ways of closing follow the same flag.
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
                    QrCode(ENDERECO_DOS_PLANOS, tamanho = 196.dp)
                    Spacer(Modifier.width(28.dp))
                    // weight(1f) gives the text column whatever width is left after the 196dp QR
                    // and the 28dp gap.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Aponte a câmera do celular",
                            style = Tipo.corpo.copy(fontWeight = FontWeight.SemiBold),
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "ou abra ${ENDERECO_DOS_PLANOS.removePrefix("https://")}. " +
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
            // There are four cases. With a trial on TV there is only the trial button. With a
            // trial off TV the trial button is followed by an outlined site button. Without a
            // trial off TV there is a solid site button. Without a trial on TV no action button
            // appears and only "Agora não" follows.
            if (plano.testeDisponivel) {
                // While iniciandoTeste is true the label changes to "Começando" and carregando is
                // set. aoComecarTeste is still the handler passed in.
                BotaoSolido(
                    texto = if (iniciandoTeste) "Começando" else "Começar 7 dias grátis",
                    aoTocar = aoComecarTeste,
                    carregando = iniciandoTeste,
                )
                Spacer(Modifier.height(10.dp))
                // Fora da TV também dá para assinar no site.
                if (!ehTv) BotaoVazado(texto = "Assinar no site", aoTocar = aoVerNoSite)
            } else if (!ehTv) {
                // Na TV o QR acima já leva ao site.
                BotaoSolido(texto = "Assinar no site", aoTocar = aoVerNoSite)
            }
            Spacer(Modifier.height(10.dp))
            // Disabled while the trial is starting, so the user cannot dismiss mid-request through
            // this button.
            BotaoVazado(
                texto = "Agora não",
                aoTocar = aoFechar,
                ativo = !iniciandoTeste,
            )
        }
    }
}

/** Dourado quente. */
private val OURO = Color(0xFFF2C14E)
private val OURO_ESCURO = Color(0xFFB8860B)

/** Vantagens do plano. */
private val VANTAGENS = listOf(
    "Criar salas e falar na voz",
    "Até 5 aparelhos e 5 perfis",
    "Sua lista sem limite de títulos",
    "Guia de programação dos próximos 7 dias",
    "Timer de sono e janelinha",
    "Temas, cores, moldura e coroa",
    "Sem anúncios",
)

/**
 * Draws one row per VANTAGENS entry, in list order, with a check icon tinted Cores.acento and 7dp
 * between rows. TelaPlanos uses it only off TV, and FolhaOfertaDeTeste always uses it.
 */
@Composable
private fun ListaDeVantagens() {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        VANTAGENS.forEach { vantagem ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconeCheck(Modifier.size(15.dp), Cores.acento)
                Spacer(Modifier.width(10.dp))
                Text(vantagem, style = Tipo.apoio.copy(color = Cores.texto))
            }
        }
    }
}

/**
 * Every card gets weight(1f), so the row width minus the 8dp gaps is split evenly. For example, 3
 * options in a 320dp row leave (320 − 16) / 3 ≈ 101.3dp per card. An empty list draws an empty
 * row.
 */
@Composable
private fun ListaDeOpcoes(opcoes: List<OpcaoDePlano>) {
    // As opções ficam lado a lado, cada uma com a mesma largura.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        opcoes.forEach { op ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Cores.elevada)
                    .padding(horizontal = 10.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(op.nome, style = Tipo.miudo.copy(color = Cores.fraco))
                Spacer(Modifier.height(4.dp))
                Text(op.preco, style = Tipo.corpo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold))
                // Detail text is capped at two lines. With the default overflow, anything longer
                // is clipped.
                Text(
                    op.detalhe,
                    style = Tipo.miudo.copy(fontSize = 10.sp.tamanhoTv(13.sp)),
                    maxLines = 2,
                )
            }
        }
    }
}

// --- Planos -----------------------------------------------------------------

@Composable
fun FolhaOfertaDeTeste(iniciando: Boolean, aoComecar: () -> Unit, aoRecusar: () -> Unit) {
    // aoRecusar serves both as the sheet's close action and as the "Agora não" button, and
    // iniciando gates both the same way TelaPlanos does.
    Folha(aoFechar = aoRecusar, bloqueada = iniciando) {
        Coroa(Modifier.size(30.dp))
        Spacer(Modifier.height(12.dp))
        Text("7 dias de premium, por nossa conta", style = Tipo.titulo.copy(fontSize = 19.sp.tamanhoTv(24.sp)))
        Spacer(Modifier.height(8.dp))
        Text(
            "Experimente as salas com voz, mais perfis e aparelhos, e a personalização. " +
                "Sem cartão: quando acabar, a conta volta ao Básico e nada se perde.",
            style = Tipo.apoio,
        )
        Spacer(Modifier.height(16.dp))
        ListaDeVantagens()
        Spacer(Modifier.height(22.dp))
        // Arguments are positional here: the label, then aoComecar as the tap handler.
        BotaoSolido(if (iniciando) "Começando" else "Começar meu teste", aoComecar, carregando = iniciando)
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Agora não", aoRecusar, ativo = !iniciando)
    }
}

@Composable
fun FolhaTesteTerminou(aoVerPlanos: () -> Unit, aoFechar: () -> Unit) {
    // No bloqueada is passed, so Folha's default applies. Closing the sheet and "Continuar no
    // Básico" both end in aoFechar.
    Folha(aoFechar = aoFechar) {
        Text("Seu teste grátis acabou", style = Tipo.titulo.copy(fontSize = 19.sp.tamanhoTv(24.sp)))
        Spacer(Modifier.height(8.dp))
        Text(
            "Sua conta voltou ao Básico. Nada foi apagado: perfis, listas e o histórico " +
                "continuam guardados, e voltam inteiros quando você assinar.",
            style = Tipo.apoio,
        )
        Spacer(Modifier.height(22.dp))
        BotaoSolido("Ver os planos", aoVerPlanos)
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Continuar no Básico", aoFechar)
    }
}
