/*
 * Draws the app body as one full-screen box whose layers stack in call order, each later one above
 * the earlier. The stage content crossfades at the bottom, and the overlays follow, each shown
 * only while its state in the model calls for it. Every overlay reads SessaoViewModel state during
 * composition and sends its actions back through model methods.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

/** Corpo do App: telas por etapa com transição cruzada, depois as
 *  sobreposições (revogação, planos, teste, vinheta, folhas e avisos). */
class AppBody(
    private val model: SessaoViewModel,
    private val folhas: CamadaDeFolhas
) {
    @Composable
    operator fun invoke() {
        Box(
            Modifier.fillMaxSize().background(Cores.fundo),
            contentAlignment = Alignment.TopStart
        ) {
            // Keyed on model.etapa: when the stage changes, the old content fades out while the
            // new fades in, and each instance keeps the etapa value it was created with.
            AnimatedContent(
                targetState = model.etapa,
                transitionSpec = {
                    (fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida()))
                },
                label = "etapa"
            ) { etapa -> AppEtapaContent(model, etapa) }

            // Acesso revogado: fechar a folha aceita a revogação.
            if (model.revogado) {
                Folha(
                    aoFechar = { model.aceitarRevogacao() }
                ) { SessaoRevogadaContent(model) }
            }

            // Tela de planos, aberta enquanto há um pedido de plano.
            model.pedidoDePlano?.let { pedido ->
                val handler = LocalUriHandler.current
                // The Unit key runs this once when a plan request appears. If the request switches
                // straight to another one, it does not run again. It is cancelled when the request
                // becomes null.
                LaunchedEffect(Unit) { model.efeitoPedido() }
                // The handler is read in composition because LocalUriHandler.current only works
                // there, and the click lambda hands its openUri to assinarNoSite.
                TelaPlanos(
                    recurso = pedido,
                    plano = model.plano,
                    iniciandoTeste = model.iniciandoTeste,
                    aoComecarTeste = model::iniciarTeste,
                    aoFechar = model::fecharPedidoDePlano,
                    opcoes = model.opcoesDePlano,
                    aoVerNoSite = { model.assinarNoSite { handler.openUri(it) } }
                )
            }

            // Janela de atualização: só na tela de conteúdo pronto.
            if (model.etapa == Etapa.PRONTO && model.ofereceAtualizacao) {
                JanelaDeAtualizacao(model)
            }

            // Oferta de teste ou aviso de fim do teste, só sem pedido de plano aberto.
            if (model.etapa == Etapa.PRONTO && model.pedidoDePlano == null) {
                // Only the first true branch is shown, so a pending trial offer hides the
                // trial-ended notice.
                when {
                    model.ofertaDeTeste -> FolhaOfertaDeTeste(
                        iniciando = model.iniciandoTeste,
                        aoComecar = { model.iniciarTesteComPedido() },
                        aoRecusar = { model.dispensarOfertaDeTeste() }
                    )
                    // Closing the notice first, then opening the plan request, makes pedidoDePlano
                    // non-null, which hides this whole block.
                    model.testeTerminou -> FolhaTesteTerminou(
                        aoVerPlanos = {
                            model.fecharTesteTerminou()
                            model.pedirPlano(Recurso.SEM_ANUNCIOS)
                        },
                        aoFechar = { model.fecharTesteTerminou() }
                    )
                }
            }

            model.vinheta?.let { v ->
                VinhetaDaCasa(
                    anuncio = v,
                    aoTerminar = model::fecharVinheta,
                    aoTocar = { model.tocarAnuncio(v) }
                )
            }
            // Drawn after the vignette, so sheets sit above it, and the notice strip below sits
            // above everything.
            folhas.Desenhar()
            // On TV the margin is always MARGEM_DO_AVISO_TV; elsewhere it is 104dp in the PRONTO
            // stage and 24dp in any other.
            FaixaDeAvisos(
                avisos = model.avisos,
                modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                    .padding(
                        bottom = if (TelaTv.ativa) MARGEM_DO_AVISO_TV
                        else if (model.etapa == Etapa.PRONTO) 104.dp
                        else 24.dp
                    )
            )
        }
    }
}
