/*
 * Picks the screen for each session stage, feeding the screen with fields read from
 * SessaoViewModel and wiring its callbacks to that view model's methods. Each call reads the view
 * model's current values, so the shown screen follows the session's state. Only the PLAYLIST stage
 * keeps UI state of its own: a flag for the list-receiving sheet. The LIMITE stage draws nothing
 * when no summary of the device limit is available.
 */
package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** Conteúdo mostrado para cada etapa da sessão. */
@Composable
internal fun AnimatedContentScope.AppEtapaContent(sessao: SessaoViewModel, etapa: Etapa) {
    when (etapa) {
        Etapa.CARREGANDO -> TelaCarregando()
        // With no connection, the screen offers retrying the same session or leaving for another
        // account, and shows whether the device has a network at all.
        Etapa.SEM_CONEXAO -> TelaSemConexao(
            detalhe = sessao.erro,
            temInternet = sessao.temRede,
            tentando = sessao.ocupado,
            aoTentar = sessao::tentarNovamente,
            aoSairDaConta = sessao::entrarComOutraConta,
        )
        Etapa.LOGIN -> TelaLogin(
            erro = sessao.erro,
            ocupado = sessao.ocupado,
            aoEntrar = sessao::entrar,
            aoEntrarPeloCelular = sessao::entrouPeloPareamento,
            aoCriarConta = sessao::criarConta,
            emailAConfirmar = sessao.emailAConfirmar,
            aoReenviarConfirmacao = sessao::reenviarConfirmacao,
            aoEsquecerConfirmacao = sessao::esquecerConfirmacao,
            aoLimparErro = sessao::limparErro,
        )
        // In the profile picker, a profile is selectable only when perfilTravado is false.
        // Selecting calls definirPinDoPerfil with a null PIN. podeAdicionar is true only when
        // profiles already exist and the plan does not unlock Recurso.PERFIS; adding then asks for
        // a plan instead of creating a profile.
        Etapa.PERFIS -> TelaPerfis(
            perfis = sessao.perfis,
            ocupado = sessao.ocupado,
            erro = sessao.erro,
            aoEscolher = sessao::escolherPerfil,
            aoCriar = sessao::criarPerfil,
            aoRenomear = sessao::renomearPerfil,
            aoApagar = sessao::apagarPerfil,
            aoSairDaConta = sessao::sair,
            // "Esqueci o PIN": a senha da conta tira o PIN do perfil.
            validarPin = sessao::conferirSenhaDaConta,
            aoSelecionar = { perfil -> sessao.definirPinDoPerfil(null, perfil) },
            aoDefinirPin = sessao::definirPinDoPerfil,
            podeSelecionar = { perfil -> !sessao.perfilTravado(perfil) },
            nomeSelecionado = sessao.nomeParaSaudar,
            molduraDe = { perfil -> molduraEfetiva(sessao.molduraDoPerfil(perfil.id), sessao.plano) },
            comPinPerfil = { perfil -> perfil.pinHash != null },
            podeAdicionar = sessao.perfis.isNotEmpty() && !liberado(sessao.plano, Recurso.PERFIS),
            aoAdicionar = { sessao.pedirPlano(Recurso.PERFIS) },
        )
        // receberAberto is remembered inside this branch only, so leaving the PLAYLIST stage
        // forgets it and the sheet starts closed on return.
        Etapa.PLAYLIST -> {
            // A folha "Receber lista" abre por cima da tela.
            var receberAberto by remember { mutableStateOf(false) }
            // Voltar leva à troca de perfil, exceto enquanto a sessão está ocupada.
            BackHandler(enabled = !sessao.ocupado, onBack = { sessao.trocarDePerfil() })
            // The screen's own back button and the system back both lead to trocarDePerfil.
            TelaPlaylist(
                conta = sessao.conta,
                erro = sessao.erro,
                conectando = sessao.ocupado,
                aoSalvar = { sessao.salvarPlaylist(it) },
                aoVoltar = sessao::trocarDePerfil,
                aoReceber = { receberAberto = true },
                // Nome do perfil ativo (se houver) na barra.
                perfilNome = sessao.perfil?.nome,
            )
            if (receberAberto) {
                // The sheet closes only after the list reaches the session, or through aoFechar.
                FolhaReceberLista(
                    aoReceber = { lista ->
                        sessao.receberLista(lista)
                        receberAberto = false
                    },
                    aoFechar = { receberAberto = false },
                )
            }
        }
        // semVaga being null here leaves the stage blank instead of failing.
        Etapa.LIMITE -> sessao.semVaga?.let { resumo ->
            TelaLimiteDeAparelhos(
                vaga = resumo,
                entrando = sessao.ocupado,
                erro = sessao.erro,
                aoLiberar = sessao::liberarVaga,
                aoAssinar = { sessao.pedirPlano(Recurso.APARELHOS) },
                aoSairDaConta = sessao::sair,
            )
        }
        // PRONTO hands the whole view model to AppPronto rather than single fields.
        Etapa.PRONTO -> AppPronto(sessao)
    }
}
