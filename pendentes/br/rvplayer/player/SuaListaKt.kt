package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

/** Tela Sua lista: partes Continuar, Listas e Favoritos, com filtros de tipo e modo de exibição. */
@Composable
fun TelaSuaLista(
    sessao: SessaoViewModel,
    espacoInferior: Dp,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenuContinuar: (ItemHistorico) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
) {
    val contexto = LocalContext.current
    var parte by rememberSaveable { mutableStateOf(ParteDaLista.CONTINUAR) }
    // Filtro de tipo dos itens da parte
    var filtro by rememberSaveable { mutableStateOf(FiltroDeTipo.TODOS) }
    // This uses remember, not rememberSaveable, so it is read from Prefs again after a restore.
    // Each toggle writes it back, so the value persists anyway.
    var emGrade by remember { mutableStateOf(Prefs.suaListaEmGrade(contexto)) }
    var listasEmGrade by remember { mutableStateOf(Prefs.emGrade(contexto, "listas", true)) }
    // Lista aberta dentro da aba Minhas Listas; null = mostra a grade.
    var listaAberta by rememberSaveable { mutableStateOf<String?>(null) }
    // Catálogo por chave, usado pra resolver os favoritos.
    val porChave = LocalCatalogoPorChave.current

    // The back button closes an open list only while one is open. Otherwise it stays disabled so
    // back leaves the screen as usual.
    val aoVoltarLista = remember(listaAberta) { { listaAberta = null } }
    BackHandler(enabled = listaAberta != null, onBack = aoVoltarLista)
    // Only the list id is saved, so after a restore the list is looked up again in the session.
    val itens = sessao.listas.firstOrNull { it.id == listaAberta }
    // Lista aberta some (ex.: excluída) -> volta pra grade.
    if (listaAberta != null && itens == null) listaAberta = null
    // While a list is open, its page replaces the whole screen, including the header, tabs and
    // filters.
    if (itens != null) {
        val aoFecharLista = remember(listaAberta) { { listaAberta = null } }
        PaginaDaLista(itens = itens, sessao = sessao, espacoInferior = espacoInferior, aoAbrirCartao = aoAbrirCartao, aoFechar = aoFecharLista)
        return
    }
    val ehTv = LocalEhTv.current
    // Altura do cabeçalho medida na hora (título, abas, filtros).
    var alturaDoTopo by remember { mutableIntStateOf(0) }
    val densidade = LocalDensity.current
    val alturaDoTopoDp = with(densidade) { alturaDoTopo.toDp() }
    // On a phone the content starts at the very top, and the full header height is passed as inner
    // top space. Items then scroll under the gradient header. On TV the inner space is only the
    // fixed overlap, and the rest comes from the padding on the content column.
    val espacoSuperior = if (ehTv) SOBREPOSICAO_DO_TOPO_TV else alturaDoTopoDp
    val fundo = Cores.fundo
    Box(
        modifier = Modifier.fillMaxSize().background(fundo),
        contentAlignment = Alignment.TopStart,
    ) {
        // Cabeçalho fixo (título, abas e filtros) sobrepondo o topo.
        // À frente do conteúdo rolável (zIndex) pra o degradê e os botões ficarem por cima.
        Column(
            modifier = Modifier.fillMaxWidth()
                .onSizeChanged { alturaDoTopo = it.height }
                .drawBehind { degradeDoTopo(fundo, size.height * 0.62f) }
                .zIndex(1f)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Sua lista",
                modifier = Modifier.padding(start = 18.dp, top = 16.dp, bottom = 10.dp),
                style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
            )
            val aoMudarParte = remember { { novaParte: ParteDaLista -> parte = novaParte } }
            BarraDePartes(parte, aoMudarParte)
            if (parte == ParteDaLista.LISTAS) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 8.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Segure e arraste pra mudar a ordem", modifier = Modifier.weight(1f), style = Tipo.miudo)
                    val aoAlternarListas = remember(contexto) {
                        {
                            listasEmGrade = !listasEmGrade
                            Prefs.definirEmGrade(contexto, "listas", listasEmGrade)
                        }
                    }
                    BotaoDeModo(listasEmGrade, aoAlternarListas)
                }
            } else {
                // Só mostra os filtros desta parte (Continuar vs Favoritos usam IDs diferentes).
                // Tipos presentes na aba: ao vivo só aparece se houver canais nela.
                val historico = sessao.historico
                val favoritos = sessao.favoritos
                val tiposPresentes = remember(parte, historico, favoritos) {
                    // Favourite keys carry their type before the first ':'. A key without ':'
                    // counts whole as its type.
                    if (parte == ParteDaLista.CONTINUAR) historico.map { it.tipo }.toSet()
                    else favoritos.map { chave -> chave.substringBefore(':') }.toSet()
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 12.dp, end = 10.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val rolagemFiltros = rememberScrollState()
                    Row(
                        modifier = Modifier.weight(1f).esmaecerPontas(rolagemFiltros).horizontalScroll(rolagemFiltros),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Only the "live" filter is hidden when its type is missing from this
                        // part. Every other filter is always shown.
                        FiltroDeTipo.entries.filter { t ->
                            t.tipo == null || t.tipo != "live" || t.tipo in tiposPresentes
                        }.forEach { t ->
                            val selecionadoTipo = filtro == t
                            val aoSelecionarTipo = remember(t) { { filtro = t } }
                            Pilula(t.rotulo, selecionadoTipo) {
                                aoSelecionarTipo()
                            }
                        }
                    }
                    val aoAlternarEmGrade = remember(contexto) {
                        {
                            emGrade = !emGrade
                            Prefs.definirSuaListaEmGrade(contexto, emGrade)
                        }
                    }
                    BotaoDeModo(emGrade, aoAlternarEmGrade)
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // Conteúdo da parte (grade/lista).
        Column(
            modifier = Modifier.fillMaxSize()
                .then(
                    if (ehTv) Modifier.padding(top = (alturaDoTopoDp - SOBREPOSICAO_DO_TOPO_TV).coerceAtLeast(0.dp))
                    else Modifier
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnimatedContent(
                targetState = parte,
                modifier = Modifier.weight(1f),
                transitionSpec = {
                    val direcao = if (targetState.ordinal > initialState.ordinal) 1 else -1
                    (slideInHorizontally(animationSpec = Movimento.entrada(), initialOffsetX = { largura -> largura / 8 * direcao }) +
                        fadeIn(animationSpec = Movimento.entrada()))
                        .togetherWith(slideOutHorizontally(animationSpec = Movimento.saida(), targetOffsetX = { largura -> -largura / 8 * direcao }) +
                            fadeOut(animationSpec = Movimento.saida()))
                },
                label = "parteDaLista",
            ) { atual ->
                when (atual) {
                    ParteDaLista.CONTINUAR -> {
                        // Histórico, preferências e filtro como chaves: a lista é recalculada quando mudam.
                        val historico = sessao.historico
                        val preferenciasDosPerfis = sessao.preferenciasDosPerfis
                        val filtroTipo = filtro
                        // The keys are the inputs of continuarOrdenado. If the list is not
                        // recomputed after a change, check that the change touches one of these
                        // keys.
                        val lista = remember(historico, preferenciasDosPerfis, filtroTipo) {
                            sessao.continuarOrdenado.filter { t ->
                                filtro.tipo == null || t.tipo == filtro.tipo
                            }
                        }
                        // Keyed only on sessao, so the callback stays stable across
                        // recompositions. It reads sessao.historico at call time rather than a
                        // captured copy.
                        val aoReordenar = remember(sessao) {
                            { keys: List<Any?> ->
                                @Suppress("UNCHECKED_CAST")
                                val chaves = keys as List<String>
                                // Gets the full history order plus the reordered keys. Those keys
                                // may be only the filtered subset shown.
                                sessao.salvarOrdem("continuar", sessao.historico.map { h -> chaveDoCatalogo(h) }, chaves)
                            }
                        }
                        ContinuarDaLista(lista, emGrade, espacoInferior, espacoSuperior, aoRetomar, aoMenuContinuar, aoReordenar)
                    }
                    ParteDaLista.LISTAS -> {
                        val aoMudarListaAberta = remember(sessao) {
                            { id: String -> listaAberta = id }
                        }
                        GradeDeListas(sessao, espacoInferior, espacoSuperior, listasEmGrade, aoMudarListaAberta)
                    }
                    ParteDaLista.FAVORITOS -> {
                        // Observa favoritos, catálogo, preferências e o filtro dos itens para
                        // recalcular a lista só quando algo disso muda.
                        val favoritosSessao = sessao.favoritos
                        val filtroTipo = filtro
                        val preferenciasDosPerfis = sessao.preferenciasDosPerfis
                        // porChave is a key because favoritosOrdenados resolves favourites through
                        // the catalogue. A catalogue change alone must rebuild the list.
                        val lista = remember(favoritosSessao, porChave, filtroTipo, preferenciasDosPerfis) {
                            favoritosOrdenados(sessao, porChave).filter { c ->
                                filtro.tipo == null || c.tipo == filtro.tipo
                            }
                        }
                        val aoReordenar = remember(sessao) {
                            { keys: List<Any?> ->
                                @Suppress("UNCHECKED_CAST")
                                val chaves = keys as List<String>
                                // The current favourites order goes together with the reordered
                                // keys, which may be only the filtered subset.
                                sessao.salvarOrdem("favoritos", sessao.favoritos.toList(), chaves)
                            }
                        }
                        FavoritosDaLista(lista, emGrade, espacoInferior, espacoSuperior, sessao, aoAbrirCartao, aoReordenar)
                    }
                }
            }
        }
    }
}
