package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Planos -----------------------------------------------------------------

@Composable
fun FolhaOfertaDeTeste(iniciando: Boolean, aoComecar: () -> Unit, aoRecusar: () -> Unit) {
    // Dismissing the sheet calls the same aoRecusar as "Agora não", so closing it either way
    // counts as declining the trial.
    Folha(fechar = aoRecusar, ocupada = iniciando) {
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
        BotaoSolido(if (iniciando) "Começando" else "Começar meu teste", aoComecar, carregando = iniciando)
        Spacer(Modifier.height(10.dp))
        // Disabled while iniciando, so this button cannot decline while the start is in progress.
        BotaoVazado("Agora não", aoRecusar, habilitado = !iniciando)
    }
}

@Composable
fun FolhaTesteTerminou(aoVerPlanos: () -> Unit, aoFechar: () -> Unit) {
    // Closing the sheet and "Continuar no Básico" both call aoFechar; unlike the offer sheet, no
    // busy state is passed.
    Folha(fechar = aoFechar) {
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
