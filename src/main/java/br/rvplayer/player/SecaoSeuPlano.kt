package br.rvplayer.player

import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dourado usado nos destaques do plano pago.
 */
private val OURO = Color(0xFFF2C14E)

/**
 * Card com o plano atual: o nome do plano, a data de renovação ou de fim e o
 * botão que começa o teste ou leva ao premium.
 */
@Composable
fun SecaoSeuPlano(model: SessaoViewModel) {
    val plano = model.plano
    // Both branches build a Brush, so one background call serves both; a gradient of a single
    // colour paints as flat surface.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(
                // Plano pago ganha um degradê do dourado para a superfície.
                if (plano.pago) Brush.linearGradient(
                    listOf(OURO.copy(alpha = 0.16f), Cores.superficie),
                ) else Brush.linearGradient(
                    listOf(Cores.superficie, Cores.superficie),
                ),
            )
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (plano.pago) {
                Coroa(Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
            }
            // The weight lets the text fill the width left after the crown.
            Column(Modifier.weight(1f)) {
                Text("Seu plano", style = Tipo.miudo)
                Text(
                    plano.selo(),
                    style = Tipo.corpo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold),
                )
            }
        }
        // A data só aparece para quem é premium fora do teste.
        plano.ate?.let { instanteEmMs(it) }
            ?.takeIf { plano.premium && !plano.emTeste }
            ?.let { fim ->
                Spacer(Modifier.height(6.dp))
                Text(
                    (if (plano.cancelada) "Cancelado. Vale até " else "Renova em ") + dataCurta(fim),
                    style = Tipo.miudo,
                )
            }
        // Premium members outside the trial get no button; trial users still see one so they can
        // subscribe.
        if (!plano.premium || plano.emTeste) {
            Spacer(Modifier.height(14.dp))
            if (plano.testeDisponivel) {
                // O teste só é oferecido enquanto estiver disponível.
                BotaoSolido(
                    "Começar 7 dias grátis",
                    model::comecarTeste,
                    carregando = model.iniciandoTeste,
                )
            } else {
                // Both labels open the same plan request for SEM_ANUNCIOS; only the text depends
                // on emTeste.
                BotaoSolido(
                    if (plano.emTeste) "Assinar o premium" else "Conhecer o premium",
                    { model.pedirPlano(Recurso.SEM_ANUNCIOS) },
                )
            }
        }
    }
}

/**
 * A new SimpleDateFormat per call keeps this non-thread-safe formatter unshared. It uses the
 * device's default time zone, so the day shown can differ from the UTC day of the instant. The
 * output has no leading zero on the day and the full month name in Brazilian Portuguese.
 */
private fun dataCurta(ms: Long): String =
    SimpleDateFormat("d 'de' MMMM 'de' yyyy", Locale("pt", "BR")).format(Date(ms))
