package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Mantém o anel longe do conteúdo.
private val FOLGA_DO_ANEL = 7.dp

/**
 * Folha de renomear perfil — nome livre, até 24 caracteres.
 */
@Composable
private fun FolhaRenomear(
    perfil: Perfil,
    ocupado: Boolean,
    aoSalvar: (String) -> Unit,
    aoFechar: () -> Unit,
) {
    // Keyed on perfil.id, so the draft resets when another profile is shown but survives
    // recomposition for the same one.
    var nome by remember(perfil.id) { mutableStateOf(perfil.nome) }
    Folha(aoFechar, ocupado = ocupado) {
        Text("Editar perfil", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(20.dp))
        // Edits that would exceed 24 characters are dropped whole, not truncated, so a long paste
        // leaves the field unchanged.
        CampoLinha(
            valor = nome,
            onMudar = { if (it.length <= 24) nome = it },
            rotulo = "Nome",
            maxCaracteres = 24,
            descricao = "Nome",
            ativo = !ocupado,
        )
        Spacer(Modifier.height(24.dp))
        // Enabled only for a non-blank name that differs from the current one; an unchanged or
        // all-space name cannot be saved.
        BotaoSolido(
            rotulo = if (ocupado) "Salvando" else "Salvar",
            aoClicar = { aoSalvar(nome) },
            ativo = nome.isNotBlank() && nome != perfil.nome,
            ocupado = ocupado,
        )
        Spacer(Modifier.height(10.dp))
        // Disabled while saving, so this button cannot close the sheet mid-request.
        BotaoVazado("Cancelar", aoFechar, ativo = !ocupado)
    }
}

/**
 * Avatar do card de novo perfil — o "+" ou o cadeado.
 */
@Composable
private fun AvatarNovo(bloqueado: Boolean = false, aoClicar: () -> Unit) {
    // The clickable below shares this source; with indication = null, the scale is the only press
    // feedback.
    val fonte = remember { MutableInteractionSource() }
    val apertado by fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (apertado) 0.93f else 1f,
        animationSpec = tween(160, easing = SAIDA),
        label = "avatarNovo",
    )
    // Anel de foco, alargado na TV.
    val ehTv = LocalEhTv.current
    var noFoco by remember { mutableStateOf(false) }
    val progresso by animateFloatAsState(
        targetValue = if (noFoco) 1f else 0f,
        animationSpec = Movimento.resposta(),
        label = "anelNovo",
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        val tamanho = if (ehTv) 104.dp else 78.dp
        // Order matters: padding comes after the focus, ring and click modifiers, so on TV these
        // cover 104 + 2×7 = 118dp, while clip and background apply only to the inner circle.
        Box(
            modifier = Modifier
                .scale(escala)
                .focoTv(
                    formaDoAnel = CircleShape,
                    aoMudarFoco = { noFoco = it },
                )
                .anelDeAvatar(progresso)
                .clickable(interactionSource = fonte, indication = null, onClick = aoClicar)
                .padding(if (ehTv) FOLGA_DO_ANEL else 0.dp)
                .size(tamanho)
                .clip(CircleShape)
                .background(Cores.superficie),
            contentAlignment = Alignment.Center,
        ) {
            if (bloqueado) {
                IconeCadeado(Modifier.size(22.dp), Cores.fraco)
            } else {
                IconeMais(Modifier.size(24.dp), Cores.acento)
            }
        }
        Spacer(Modifier.height(9.dp))
        val estilo = Tipo.miudo.copy(fontSize = 12.sp.tamanhoTv(18.sp))
        // Focus also brightens and bolds the label, following the same noFoco flag as the ring.
        Text(
            "Novo",
            style = if (noFoco) estilo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold) else estilo,
        )
    }
}
