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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

@Composable
private fun ListaDeOpcoes(opcoes: List<OpcaoDePlano>) {
    // As opções ficam lado a lado, cada uma com a mesma largura.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each card gets (row width − 8dp × (n − 1)) / n, so three options in 320dp get about
        // 101dp each. An empty list draws an empty row.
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
                // Two lines at most keeps long details from stretching cards, and top alignment
                // keeps names and prices level.
                Text(
                    op.detalhe,
                    style = Tipo.miudo.copy(fontSize = 10.sp.tamanhoTv(13.sp)),
                    maxLines = 2,
                )
            }
        }
    }
}
