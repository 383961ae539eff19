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
        Etapa.SEM_CONEXAO -> TelaSemConexao(
            nome = sessao.nomeParaSaudar,
            temRede = sessao.temRede,
            ocupado = sessao.ocupado,
            onTentarNovamente = sessao::tentarNovamente,
            onOutraConta = sessao::entrarComOutraConta,
        )
        Etapa.LOGIN -> TelaLogin(
            erro = sessao.erro,
            ocupado = sessao.ocupado,
            onEntrar = sessao::entrar,
            onCriarConta = sessao::criarConta,
            onReenviarConfirmacao = sessao::reenviarConfirmacao,
            emailAConfirmar = sessao.emailAConfirmar,
            onRecuperarSenha = sessao::recuperarSenha,
            onEntrarVisitante = sessao::entrarComoVisitante,
            onVoltarParaPerfis = sessao::trocarDePerfil,
        )
        // Managing is blocked only when the plan lacks PERFIS and at least one profile exists. An
        // empty list can still create its first profile. The frame shown goes through
        // molduraEfetiva with the current plan rather than being used as saved.
        Etapa.PERFIS -> TelaPerfis(
            perfis = sessao.perfis,
            ocupado = sessao.ocupado,
            erro = sessao.erro,
            onEscolher = sessao::escolherPerfil,
            onCriar = sessao::criarPerfil,
            onEditar = sessao::editarPerfil,
            onRemover = sessao::removerPerfil,
            onSair = sessao::sair,
            onDefinirPin = sessao::definirPinDoPerfil,
            // PIN nulo remove o PIN do perfil.
            onRemoverPin = { perfil -> sessao.definirPinDoPerfil(null, perfil) },
            onFicarDisponivel = sessao::ficarDisponivelAgora,
            nomeConta = sessao.nomeParaSaudar,
            temPlano = sessao.plano.pago,
            molduraDo = { perfil -> molduraEfetiva(sessao.molduraDoPerfil(perfil.id), sessao.plano) },
            onEscolherMoldura = sessao::escolherMolduraDoPerfil,
            gerenciarBloqueado = sessao.perfis.isNotEmpty() && !sessao.plano.liberado(Recurso.PERFIS),
            onPedirPlanoGerenciar = { sessao.pedirPlano(Recurso.PERFIS) },
        )
        Etapa.PLAYLIST -> {
            // A folha "Receber lista" abre por cima da tela.
            var receberAberto by remember { mutableStateOf(false) }
            // Voltar leva à troca de perfil, exceto enquanto a sessão está ocupada.
            BackHandler(enabled = !sessao.ocupado, onBack = { sessao.trocarDePerfil() })
            TelaPlaylist(
                conta = sessao.conta,
                erro = sessao.erro,
                ocupado = sessao.ocupado,
                onSalvar = { sessao.salvarPlaylist(it) },
                onSair = sessao::sair,
                onReceberDoCelular = { receberAberto = true },
                // Nome do perfil ativo (se houver) na barra.
                contextoPerfil = sessao.perfil?.nome,
            )
            if (receberAberto) {
                // The sheet closes only after the list reaches the session, or through onFechar.
                FolhaReceberLista(
                    onRecebida = { lista ->
                        sessao.receberLista(lista)
                        receberAberto = false
                    },
                    onFechar = { receberAberto = false },
                )
            }
        }
        // If semVaga is null at this stage, nothing is drawn, because the let returns without
        // composing a screen.
        Etapa.LIMITE -> sessao.semVaga?.let { resumo ->
            TelaLimiteDeAparelhos(
                resumo = resumo,
                ocupado = sessao.ocupado,
                erro = sessao.erro,
                onRetomar = sessao::retomarAparelho,
                onAdicionar = { sessao.pedirPlano(Recurso.APARELHOS) },
                onSair = sessao::sair,
            )
        }
        Etapa.PRONTO -> AppPronto(sessao)
    }
}
