package br.rvplayer.player

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

/**
 * Uma mensagem da conversa: o recado da sala no meio, em cinza; a reação com quem a mandou; a
 * mensagem própria à direita, na cor da sincronia; a dos outros à esquerda, com o nome.
 */
@Composable
fun BalaoDaConversa(mensagem: MensagemDoChat, focavel: Boolean) {
    val foco = if (focavel) Modifier.focoTv() else Modifier
    when {
        mensagem.daSala -> Text(
            mensagem.texto, Modifier.fillMaxWidth().padding(vertical = 4.dp).then(foco),
            style = Tipo.miudo.copy(color = Cores.apagado),
        )
        mensagem.reacao != null -> Text(
            "${mensagem.quem.ifEmpty { "Você" }} · ${mensagem.reacao}", Modifier.padding(vertical = 4.dp).then(foco),
            style = Tipo.miudo.copy(color = Cores.fraco),
        )
        else -> Box(Modifier.fillMaxWidth(), contentAlignment = if (mensagem.minha) Alignment.CenterEnd else Alignment.CenterStart) {
            Column(
                Modifier.padding(vertical = 3.dp).widthIn(max = 280.dp).then(foco)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (mensagem.minha) Cores.sincronizado.copy(alpha = 0.22f) else Cores.superficie)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                if (!mensagem.minha) Text(mensagem.quem, style = Tipo.miudo.copy(color = Cores.fraco))
                Text(mensagem.texto, style = Tipo.corpo.copy(color = Cores.texto))
            }
        }
    }
}

/** A conversa em coluna: as mensagens (a mais nova embaixo), o que vai acima da caixa, as reações e a caixa. */
@Composable
fun ConversaEmpilhada(
    mensagens: List<MensagemDoChat>,
    aoEnviar: (String) -> Boolean,
    modifier: Modifier = Modifier,
    cimaDaCaixa: @Composable () -> Unit = {},
    aoLadoDoEnviar: (@Composable () -> Unit)? = null,
    aoReagir: ((String) -> Unit)? = null,
    focavel: Boolean = false,
) {
    val lista = rememberLazyListState()
    LaunchedEffect(mensagens.size) { if (mensagens.isNotEmpty()) lista.animateScrollToItem(mensagens.size - 1) }
    var texto by remember { mutableStateOf("") }
    Column(modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = lista) { itensDaConversa(mensagens, focavel) }
        cimaDaCaixa()
        if (aoReagir != null) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            REACOES.forEach { r -> Pilula(r, false) { aoReagir(r) } }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CampoLinha(texto, { texto = it }, "Mensagem", modificador = Modifier.weight(1f), limite = 300)
            Box(
                Modifier.size(alvoTv(40.dp)).clip(RoundedCornerShape(20.dp)).focoTv()
                    .clickable(enabled = texto.isNotBlank()) { if (aoEnviar(texto)) texto = "" },
                contentAlignment = Alignment.Center,
            ) { IconeEnviar(Modifier.size(20.dp), Cores.sincronizado) }
            aoLadoDoEnviar?.invoke()
        }
    }
}

/** A conversa no painel do lado do vídeo (deitado e na TV), com as reações e o recado da voz. */
@Composable
fun PainelDaConversa(
    ehTv: Boolean,
    sessao: SessaoViewModel,
    sync: SyncClient,
    conversa: State<List<MensagemDoChat>>,
    vozDoOutro: State<VozDoOutro?>,
) {
    var recusa by remember { mutableStateOf<String?>(null) }
    ConversaEmpilhada(
        mensagens = conversa.value,
        aoEnviar = { sync.enviarMensagem(it) },
        modifier = Modifier.fillMaxSize(),
        cimaDaCaixa = {
            recusa?.let { Text(it, style = Tipo.miudo.copy(color = Cores.erro)) }
            RecadoDaVoz(sessao.voz, vozDoOutro.value)
        },
        aoReagir = { recusa = sync.enviarReacao(it, sync.posicaoAlvo()) },
        focavel = ehTv,
    )
}

/** A reação que acabou de cair na sala, grande sobre o vídeo, com quem a mandou. */
@Composable
fun ReacaoNaTela(reacao: State<ReacaoDaSala?>) {
    val r = reacao.value ?: return
    Column(
        Modifier.clip(RoundedCornerShape(16.dp)).background(Color.Black.copy(alpha = 0.55f))
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(r.reacao, style = Tipo.titulo.copy(color = Color.White))
        Text(r.quem, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.7f)))
    }
}

/** O recado da voz acima da caixa: a recusa da última tentativa, a falha, ou quem está na voz. */
@Composable
fun RecadoDaVoz(voz: VozDaSala, outro: VozDoOutro?) {
    val recado = voz.motivoDaRecusa
        ?: outro?.takeIf { it.ligado && it.quem != null }?.let { "${it.quem} está na voz" }
        ?: return
    Text(recado, style = Tipo.miudo.copy(color = Cores.fraco))
}

/** Liga e desliga a voz da sala; pede o microfone antes, e sem ele avisa a sala. */
@Composable
fun BotaoDeMicrofone(voz: VozDaSala) {
    val ctx = LocalContext.current
    val pedir = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { deu ->
        if (deu) voz.alternar() else voz.semPermissao()
    }
    Box(
        Modifier.size(alvoTv(40.dp)).clip(RoundedCornerShape(20.dp)).focoTv()
            .background(if (voz.ligada) Cores.sincronizado.copy(alpha = 0.22f) else Color.Transparent)
            .clickable {
                val temPermissao = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                if (voz.ligada || temPermissao) voz.alternar() else pedir.launch(Manifest.permission.RECORD_AUDIO)
            },
        contentAlignment = Alignment.Center,
    ) { IconeMicrofone(Modifier.size(20.dp), if (voz.ligada) Cores.sincronizado else Cores.fraco, mudo = !voz.ligada) }
}

/** Em pé, na sala: a conversa embaixo do palco encolhido. */
@Composable
fun ColumnScope.ConversaSobOPalco(
    ctx: Context,
    minimizacao: TransicaoDoPlayer?,
    sync: SyncClient,
    conversa: State<List<MensagemDoChat>>,
    sessao: SessaoViewModel,
    vozDoOutro: State<VozDoOutro?>,
) = PalcoEConversaContent(ctx, minimizacao, sync, conversa, sessao, vozDoOutro)(this)

/**
 * O palco do player e, quando há, o que vai abaixo dele (a conversa ou a ficha): o palco encolhe a
 * 16:9 no topo. O fundo preto esmaece com [opacidade] enquanto o player minimiza.
 */
@Composable
fun PalcoEConversa(
    abaixoDoPalco: (@Composable ColumnScope.() -> Unit)?,
    comFicha: Boolean,
    opacidade: () -> Float,
    palco: @Composable () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().drawBehind {
            if (abaixoDoPalco != null) drawRect(if (comFicha) Cores.fundo else Color.Black, alpha = opacidade())
        },
    ) {
        palco()
        abaixoDoPalco?.invoke(this)
    }
}
