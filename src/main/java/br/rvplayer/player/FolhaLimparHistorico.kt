/*
 * Shows a sheet that confirms clearing a profile's history, letting the user pick a scope and a
 * period while showing how many titles the `quantos` callback counts for that choice. Clearing
 * takes two taps. "Limpar" sets `confirmando`, which swaps in "Confirmar", and that button sets
 * `pedido`. `pedido` is passed to `Folha` as `fecharAgora`, and the sheet's close handler runs
 * `aoLimpar` only when `pedido` is true. Any change of scope or period resets `confirmando`, so
 * the user must confirm again.
 */
package br.rvplayer.player

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// This file shows part 8 of the top-level declarations in Inicio.kt. This part holds the
// composable that asks for confirmation before clearing the history, with its options and buttons.

@Composable
fun FolhaLimparHistorico(
    nomeDoPerfil: String?,
    quantos: (EscopoLimpeza, PeriodoLimpeza) -> Int,
    aoLimpar: (EscopoLimpeza, PeriodoLimpeza) -> Unit,
    aoFechar: () -> Unit,
) {
    // Scope starts at CONTINUAR and period at SEMPRE; both are remembered across recompositions
    // and feed `quantos` and `aoLimpar`.
    var escopo by remember { mutableStateOf(EscopoLimpeza.CONTINUAR) }
    var periodo by remember { mutableStateOf(PeriodoLimpeza.SEMPRE) }
    // True once "Limpar" was tapped, swapping that button for "Confirmar".
    var confirmando by remember { mutableStateOf(false) }
    // Set only by "Confirmar"; `aoDispensar` reads it to decide whether to clear, and `Folha`
    // receives it as `fecharAgora`.
    var pedido by remember { mutableStateOf(false) }

    // Quantos serão removidos com o escopo e o período escolhidos.
    val total = quantos(escopo, periodo)
    // Mudou o escopo ou o período depois da confirmação? Volta a pedir.
    LaunchedEffect(escopo, periodo) { confirmando = false }

    // Ao fechar a folha: se a limpeza foi confirmada, executa antes de fechar.
    val aoDispensar: () -> Unit = {
        if (pedido) aoLimpar(escopo, periodo)
        aoFechar()
    }

    // `aoDispensar` is passed instead of `aoFechar`, so a close of the sheet after confirmation
    // clears before closing.
    Folha(aoFechar = aoDispensar, fecharAgora = pedido) {
            Text(
                text = "Limpar histórico",
                style = Tipo.titulo.copy(fontSize = 18.sp),
            )
            Spacer(Modifier.height(4.dp))
            // A null profile name falls back to "este perfil".
            Text(
                text = "De ${nomeDoPerfil ?: "este perfil"}. Os outros perfis e os favoritos não são afetados.",
                style = Tipo.miudo,
            )

            Spacer(Modifier.height(20.dp))
            Text(
                text = "O que",
                style = Tipo.miudo.copy(color = Cores.apagado),
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each pill is a scope entry in declaration order; tapping one changes `escopo`,
                // which recomputes `total` and resets `confirmando`.
                EscopoLimpeza.entries.forEach { opcao ->
                    Pilula(
                        rotulo = opcao.rotulo,
                        selecionada = opcao == escopo,
                        aoTocar = { escopo = opcao },
                    )
                }
            }
            Spacer(Modifier.height(7.dp))
            // Explica o que o escopo escolhido abrange.
            Text(
                text = escopo.explicacao,
                style = Tipo.miudo.copy(
                    fontSize = 10.5.sp.tamanhoTv(14.sp),
                    lineHeight = 15.sp.tamanhoTv(20.sp),
                ),
            )

            Spacer(Modifier.height(18.dp))
            Text(
                text = "Período",
                style = Tipo.miudo.copy(color = Cores.apagado),
            )
            Spacer(Modifier.height(8.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Periods are laid out two per row, so five entries would give rows of 2, 2 and 1.
                PeriodoLimpeza.entries.chunked(2).forEach { par ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        par.forEach { opcao ->
                            Pilula(
                                rotulo = opcao.rotulo,
                                selecionada = opcao == periodo,
                                aoTocar = { periodo = opcao },
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // The message picks singular or plural from `total`: 1 gives "1 título será
            // removido.", 3 gives "3 títulos serão removidos.", and 0 also switches the text
            // colour to `Cores.fraco`.
            val aviso = when {
                total == 0 -> "Nada a limpar neste recorte."
                total == 1 -> "1 título será removido."
                else -> "$total títulos serão removidos."
            }
            Text(
                text = aviso,
                style = Tipo.apoio.copy(color = if (total == 0) Cores.fraco else Cores.texto),
            )

            Spacer(Modifier.height(14.dp))
            // "Limpar" is disabled while `total` is 0, so the confirm step can only start when
            // something would be removed.
            if (confirmando) {
                BotaoConfirmar("Confirmar", aoConfirmar = { pedido = true })
            } else {
                BotaoSolido(
                    texto = "Limpar",
                    aoTocar = { confirmando = true },
                    habilitado = total > 0,
                    corFundo = Cores.erro,
                )
            }
            Spacer(Modifier.height(10.dp))
            // "Cancelar" calls `aoFechar` directly, bypassing `aoDispensar`, so it never runs
            // `aoLimpar`.
            BotaoVazado("Cancelar", aoTocar = aoFechar)
    }
}
