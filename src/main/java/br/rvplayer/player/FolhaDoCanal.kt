package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * A folha de um canal: identidade, favorito, o botão de assistir, a
 * grade (de hoje ou por dia, quando há semana publicada) e, se o canal
 * tem arquivo, o que já passou.
 *
 * [canal] (não só o id) traz a capa pra identidade visual da folha.
 */
@Composable
fun FolhaDoCanal(
    canal: Cartao,
    conta: Conta,
    cache: CacheDeEpg,
    favorito: Boolean,
    aoFavoritar: () -> Unit,
    aoAssistir: () -> Unit,
    aoFechar: () -> Unit,
    aoAbrirArquivo: ((NoAr) -> Unit)? = null,
    diasLiberados: Int = 2,
    aoPedirSemana: () -> Unit = {},
) {
    val id = canal.id
    // Só mostra "Buscando a programação" quando a grade ainda não
    // está em cache — decidido ANTES do garantir popular o cache.
    var carregando by remember(id) { mutableStateOf(cache.grade(id) == null) }
    var assistir by remember { mutableStateOf(false) }
    // O programa passado que o usuário pediu pra rever.
    var doArquivo by remember { mutableStateOf<NoAr?>(null) }
    // A seção de arquivo só existe quando o canal tem dias de arquivo
    // e há quem abra o programa passado.
    val comArquivo = canal.arquivoDias > 0 && aoAbrirArquivo != null
    // Keyed on comArquivo too, so the fetch starts if aoAbrirArquivo or the archive days become
    // available after the first composition.
    LaunchedEffect(id, comArquivo) {
        if (comArquivo) {
            cache.garantirPassados(conta, id, canal.arquivoDias)
        }
    }
    // Kept apart from the week effect so each fetch runs in its own coroutine. The loading flag
    // clears when garantir finishes, without waiting for the week.
    LaunchedEffect(id) {
        cache.garantir(conta, id, 8)
        // Reached only if garantir returns normally; a cancelled effect leaves the flag as is, and
        // remember(id) restarts it for the next channel.
        carregando = false
    }
    LaunchedEffect(id) {
        cache.garantirSemana(conta, id)
    }
    val passados = cache.passados(id)
    val grade = cache.grade(id) ?: emptyList()
    // Read on every recomposition, so each row judges past/now/next against the moment the sheet
    // was last drawn.
    val agora = System.currentTimeMillis()
    // Dias em que o provedor publicou a grade; recalculados só quando
    // a semana baixada muda.
    val semana = cache.semana(id)
    // The day split uses the agora of the recomposition that saw this semana. It is not recomputed
    // as the clock moves, only when a different week arrives.
    val dias = remember(semana) { diasDaGrade(semana ?: emptyList(), agora) }
    // Dia aberto na Programação; só volta a zero ao trocar de canal.
    var diaEscolhido by remember(id) { mutableStateOf(0) }

    Folha({
        // Ao fechar, segue pro que foi pedido na folha.
        val programa = doArquivo
        // Order matters: a chosen past program wins over "watch", and plain close runs only when
        // neither was asked for. Setting either flag sets esconder, so the sheet hides first and
        // this callback runs on close.
        when {
            programa != null -> aoAbrirArquivo?.invoke(programa)
            assistir -> aoAssistir()
            else -> aoFechar()
        }
    },
        fecharAgora = assistir || doArquivo != null) {
        // Identidade do canal (capa real): o usuário reconhece o
        // que vai assistir antes do play.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Cores.elevada)
                    .padding(7.dp),
                contentAlignment = Alignment.Center,
            ) {
                AsyncImage(model = canal.capa,
                    contentDescription = canal.nome,
                    // Fit (logo inteira) enchendo o quadrado.
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit)
            }
            Spacer(Modifier.width(13.dp))
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    canal.nome,
                    style = Tipo.titulo.copy(fontSize = 17.sp.tamanhoTv(18.sp)),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    // Até 2 linhas quando o nome não cabe numa.
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp).clip(CircleShape).background(Cores.erro))
                    Spacer(Modifier.width(6.dp))
                    Text("ao vivo", style = Tipo.miudo)
                }
            }
            // Favoritar fica na linha da identidade, à direita do nome.
            Text(
                if (favorito) "★" else "☆",
                style = Tipo.corpo.copy(
                    color = if (favorito) Cores.alinhando else Cores.apagado,
                    fontSize = 19.sp,
                ),
                modifier = Modifier
                    .focoTv()
                    .clickable(remember { MutableInteractionSource() },
                        null, onClick = { aoFavoritar() }),
            )
        }
        Spacer(Modifier.height(18.dp))
        BotaoSolido("Assistir agora", { assistir = true })
        Spacer(Modifier.height(20.dp))
        // Com a semana publicada, a Programação aparece por dia; sem
        // ela, o guia de hoje ("Agora e a seguir").
        if (dias.size > 1) {
            Text("Programação",
                style = Tipo.miudo.copy(color = Cores.apagado))
            Spacer(Modifier.height(8.dp))
            // Pílulas dos dias numa faixa horizontal; os dias a partir de
            // [diasLiberados] levam o selo premium.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.horizontalScroll(rememberScrollState()),
            ) {
                for (d in dias) {
                    // With the default diasLiberados = 2, indices 0 and 1 stay plain and index 2
                    // onward reads "<label> · premium", matching the Basic-plan text below.
                    val rotulo = if (d.indice >= diasLiberados) "${d.rotulo} · premium" else d.rotulo
                    Pilula(rotulo, d.indice == diaEscolhido) {
                        diaEscolhido = d.indice
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // If the chosen index is no longer among the days (e.g. a new week dropped it), fall
            // back to the first day. first() cannot throw here because this branch needs more than
            // one day.
            val dia = dias.firstOrNull { it.indice == diaEscolhido } ?: dias.first()
            if (dia.indice >= diasLiberados) {
                // Dia fora do plano: convite pros planos em vez da lista.
                Text(
                    "O Básico mostra hoje e amanhã. O premium abre a programação dos próximos 7 dias.",
                    style = Tipo.apoio,
                    modifier = Modifier.padding(vertical = 10.dp),
                )
                BotaoVazado("Ver os planos", aoPedirSemana)
            } else {
                // Capped so the day's list scrolls inside the sheet instead of growing it.
                Column(
                    Modifier.heightIn(max = 320.dp),
                ) {
                    LazyColumn {
                        // Start times are the LazyColumn keys and must be unique within the day:
                        // a programme repeated at the same start shows once.
                        items(dia.programas.distinctBy { it.inicio }, key = { it.inicio }) { programa ->
                            LinhaDePrograma(programa, agora)
                        }
                    }
                }
            }
        } else {
            Text("Agora e a seguir",
                style = Tipo.miudo.copy(color = Cores.apagado))
            Spacer(Modifier.height(6.dp))
            if (carregando) {
                Row(
                    Modifier.padding(vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IndicadorSync(0L, fixo = true)
                    Spacer(Modifier.width(10.dp))
                    Text("Buscando a programação", style = Tipo.miudo)
                }
            } else if (grade.isEmpty()) {
                Text("Este canal não informa programação.",
                    style = Tipo.apoio,
                    modifier = Modifier.padding(vertical = 10.dp))
            } else {
                // heightIn(max): o guia rola dentro da folha.
                Column(
                    Modifier.heightIn(max = 320.dp),
                ) {
                    LazyColumn {
                        // Without keys, rows are tracked by position in today's grid.
                        items(grade) { programa ->
                            LinhaDePrograma(programa, agora)
                        }
                    }
                }
            }
        }
        // Arquivo: o que já passou, numa seção à parte, abaixo do guia.
        if (comArquivo) {
            Spacer(Modifier.height(20.dp))
            Text("Já passou · assista quando quiser",
                style = Tipo.miudo.copy(color = Cores.apagado))
            Spacer(Modifier.height(6.dp))
            when {
                // null means the past list has not been fetched yet; an empty list means the
                // channel has nothing to replay.
                passados == null -> Text(
                    "Buscando o que passou",
                    style = Tipo.miudo,
                    modifier = Modifier.padding(vertical = 10.dp),
                )
                passados.isEmpty() -> Text(
                    "Nenhum programa passado disponível.",
                    style = Tipo.apoio,
                    modifier = Modifier.padding(vertical = 10.dp),
                )
                else -> Column(
                    Modifier.heightIn(max = 280.dp),
                ) {
                    LazyColumn {
                        // Same rule as the daily list: one row per start among the past programs.
                        items(passados.distinctBy { it.inicio }, key = { it.inicio }) { programa ->
                            LinhaDoArquivo(programa) { doArquivo = programa }
                        }
                    }
                }
            }
        }
    }

}
