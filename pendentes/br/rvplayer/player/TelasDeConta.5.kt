package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Os perfis da conta: escolher quem vai assistir, criar, renomear e remover perfis,
 * e sair da conta.
 */
@Composable
fun TelaPerfis(
    perfis: List<Perfil>,
    ocupado: Boolean,
    erro: String?,
    aoEscolher: (Perfil) -> Unit,
    aoCriar: (String) -> Unit,
    aoRenomear: (Perfil, String, (Boolean) -> Unit) -> Unit,
    aoApagar: (Perfil, (Boolean) -> Unit) -> Unit,
    aoSairDaConta: () -> Unit,
    validarPin: suspend (String) -> Boolean = { false },
    aoSelecionar: (Perfil) -> Unit = {},
    podeSelecionar: (Perfil) -> Boolean = { true },
    nomeSelecionado: String? = null,
    destacado: Boolean = false,
    molduraDe: (Perfil) -> MolduraDoAvatar = { MolduraDoAvatar.NENHUMA },
    comPinPerfil: (Perfil) -> Boolean = { false },
    podeAdicionar: Boolean = false,
    aoAdicionar: () -> Unit = {},
) {
    // Sem perfil nenhum, a tela abre direto criando o primeiro.
    var criando by remember { mutableStateOf(perfis.isEmpty()) }
    // Holds the profile and the action waiting on its PIN; non-null means the PIN sheet is open.
    var pendentePin by remember { mutableStateOf<Pair<Perfil, () -> Unit>?>(null) }
    var editando by remember { mutableStateOf(false) }
    var apagando by remember { mutableStateOf<Perfil?>(null) }
    var renomeando by remember { mutableStateOf<Perfil?>(null) }
    // indexOfFirst gives -1 when nomeSelecionado is null or matches no profile, so the first
    // profile is highlighted instead; with an empty list nothing is drawn.
    val indiceSelecionado = perfis.indexOfFirst { it.nome == nomeSelecionado }.coerceAtLeast(0)

    // Perfil com PIN pede a senha antes de seguir com a ação; sem PIN, segue direto.
    fun comPin(perfil: Perfil, acao: () -> Unit) {
        // A null or empty hash both count as no PIN.
        if (perfil.pinHash.isNullOrEmpty()) acao() else pendentePin = perfil to acao
    }

    // Sem perfis, não há o que editar.
    LaunchedEffect(perfis.isEmpty()) {
        if (perfis.isEmpty()) editando = false
    }

    Column(
        modifier = Modifier.fillMaxSize()
            .background(Cores.fundo)
            .verticalScroll(rememberScrollState())
            .systemBarsPadding()
            .padding(26.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = when {
                perfis.isEmpty() -> "Crie seu perfil"
                editando -> "Editar perfis"
                else -> "Quem vai assistir?"
            },
            style = Tipo.titulo.copy(fontSize = 24.sp.tamanhoTv(30.sp)),
        )
        if (editando) {
            Spacer(Modifier.height(8.dp))
            Text("Toque no perfil para renomear.", style = Tipo.apoio, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(34.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            perfis.forEachIndexed { indice, perfil ->
                Avatar(
                    perfil = perfil,
                    indice = indice,
                    editando = editando,
                    desabilitado = !podeSelecionar(perfil),
                    selecionado = indice == indiceSelecionado && !editando,
                    destacado = destacado,
                    moldura = molduraDe(perfil),
                    comPin = comPinPerfil(perfil),
                    aoTocar = {
                        when {
                            // This branch is checked before edit mode, so a profile for which
                            // comPinPerfil is true always calls aoAdicionar on tap, even while
                            // editing.
                            comPinPerfil(perfil) -> aoAdicionar()
                            !editando -> aoEscolher(perfil)
                            else -> comPin(perfil) { renomeando = perfil }
                        }
                    },
                    // Remover pede o PIN do perfil, se houver, antes de abrir a folha.
                    aoSegurar = { comPin(perfil) { apagando = perfil } },
                )
            }
            // O "+" só aparece se ainda cabe perfil, e some enquanto se edita.
            if (perfis.size < 3 && !editando) {
                // When podeAdicionar is true, adding goes through aoAdicionar and the local
                // creation sheet is not opened.
                AvatarNovo(podeAdicionar = podeAdicionar, aoClicar = { if (podeAdicionar) aoAdicionar() else criando = true })
            }
        }
        AnimatedVisibility(visible = erro != null, enter = fadeIn(), exit = fadeOut()) {
            // After erro becomes null the fade-out still draws this text, now empty.
            Text(
                erro.orEmpty(),
                modifier = Modifier.padding(top = 20.dp),
                style = Tipo.miudo.copy(color = Cores.erro),
                textAlign = TextAlign.Center,
            )
        }
        if (perfis.isNotEmpty()) {
            Spacer(Modifier.height(38.dp))
            BotaoVazado(
                if (editando) "Concluir" else "Editar perfis",
                onClick = { editando = !editando },
                modifier = Modifier.width(210.dp),
            )
        }
        Spacer(Modifier.height(16.dp))
        // Disabled while ocupado so leaving the account cannot overlap a pending operation.
        BotaoTexto("Sair da conta", onClick = aoSairDaConta, habilitado = !ocupado)
    }

    // Only the two success paths run the pending action. Closing the sheet drops it unrun, and
    // aoLiberar also reports the profile through aoSelecionar before acting.
    pendentePin?.let { (perfil, acao) ->
        FolhaDePinDoPerfil(
            titulo = "Perfil de ${perfil.nome}",
            pinHash = perfil.pinHash,
            ocupado = false,
            validar = validarPin,
            aoValidar = { _ ->
                acao()
                pendentePin = null
            },
            aoLiberar = {
                aoSelecionar(perfil)
                acao()
                pendentePin = null
            },
            aoFechar = { pendentePin = null },
        )
    }

    // The sheet closes only when aoRenomear reports success through its callback; on failure it
    // stays open so the name can be retried.
    renomeando?.let { perfil ->
        FolhaRenomear(
            perfil = perfil,
            ocupado = ocupado,
            aoConfirmar = { novoNome -> aoRenomear(perfil, novoNome) { if (it) renomeando = null } },
            aoFechar = { renomeando = null },
        )
    }

    // criando is set from the list only at first composition, so this sheet does not close by
    // itself once the first profile exists.
    if (criando) {
        FolhaNovoPerfil(
            primeiro = perfis.isEmpty(),
            ocupado = ocupado,
            erro = erro,
            aoCriar = { aoCriar(it) },
            aoFechar = { if (perfis.isNotEmpty()) criando = false },
        )
    }

    // Same rule as renaming: the sheet stays until aoApagar reports success, and Cancel is
    // disabled while ocupado.
    apagando?.let { perfil ->
        Folha(
            onDismiss = { apagando = null },
            ocupado = ocupado,
            conteudo = {
                Text("Remover ${perfil.nome}?", style = Tipo.titulo.copy(fontSize = 18.sp))
                Spacer(Modifier.height(8.dp))
                Text("O histórico e os favoritos deste perfil também saem.", style = Tipo.apoio)
                Spacer(Modifier.height(20.dp))
                BotaoSolido(
                    if (ocupado) "Removendo" else "Remover",
                    onClick = { aoApagar(perfil) { if (it) apagando = null } },
                    cor = Cores.erro,
                    ocupado = ocupado,
                )
                Spacer(Modifier.height(10.dp))
                BotaoVazado("Cancelar", onClick = { apagando = null }, habilitado = !ocupado)
            },
        )
    }
}
