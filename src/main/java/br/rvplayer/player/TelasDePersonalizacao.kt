/*
 * Holds the Compose screens for category personalization and parental control, plus a PIN gate.
 * PaginaCategorias shows one category type's list, with pinned entries first, using the active
 * profile's preferences. PaginaControleParental is a small state machine over EtapaParental. It
 * moves through PIN creation, confirmation or checking, and only shows the panel of profile locks
 * and category locks once it reaches PAINEL. The chosen category type and the current step live in
 * MutableState objects that are handed to the header and item composables, so those can change
 * what this screen shows. PortaoParental asks for the PIN only when one exists and the session is
 * still locked.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.Collator

@Composable
internal fun SeletorDeTipo(atual: TipoDeCategoria, comAoVivo: Boolean, aoEscolher: (TipoDeCategoria) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Keeps every entry in enum declaration order, dropping only AO_VIVO when comAoVivo is
        // false.
        TipoDeCategoria.entries.filter { !(it == TipoDeCategoria.AO_VIVO && !comAoVivo) }.forEach { tipo ->
            Pilula(tipo.rotulo, tipo == atual) { aoEscolher(tipo) }
        }
    }
}

private fun emOrdemAlfabetica(lista: List<Categoria>): List<Categoria> {
    // The default-locale Collator orders accented names by language rules rather than by raw code
    // point.
    val collator = Collator.getInstance()
    return lista.sortedWith(compareBy(collator) { it.nome })
}

@Composable
fun PaginaCategorias(
    sessao: SessaoViewModel,
    doPainel: Map<String, List<Categoria>>,
) {
    // The state is saved across configuration changes and also passed to the header, so a type
    // chosen there rebuilds categorias through the remember key below.
    val tipoEstado = rememberSaveable { mutableStateOf(TipoDeCategoria.FILMES) }
    val tipo by tipoEstado
    // This is null when there is no profile, the profile id is null, or it has no preferences
    // entry; then nothing is hidden or pinned.
    val prefs = sessao.perfil?.id?.let { sessao.preferenciasDosPerfis[it] }
    val ocultas = prefs?.ocultas.orEmpty().toSet()
    val fixadas = prefs?.fixadas.orEmpty()
    // Fixadas vêm primeiro, na ordem da lista de fixadas; o resto fica em ordem alfabética.
    val categorias = remember(doPainel, tipo, fixadas) {
        // Keys combine the type with the id, so a pin in one type never matches the same id in
        // another. For example, with fixadas [k(B), k(A)] and categories A, B, C, partition gives
        // [A, B] and [C], and sorting by pin index gives B, A, C.
        val (comFixar, semFixar) = emOrdemAlfabetica(doPainel[tipo.tipo].orEmpty())
            .partition { fixadas.contains(chaveDaCategoria(tipo.tipo, it.id)) }
        comFixar.sortedBy { fixadas.indexOf(chaveDaCategoria(tipo.tipo, it.id)) } + semFixar
    }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
        item { PaginaCategoriasCabecalho(doPainel, tipoEstado)(this) }
        if (categorias.isEmpty()) {
            item { Text("Nenhuma categoria.", style = Tipo.apoio) }
        }
        // Lazy keys must be unique, so category ids are expected not to repeat within one type's
        // list.
        items(categorias.size, key = { "cat:" + categorias[it].id }) { i ->
            PaginaCategoriasItem(categorias, ocultas, tipoEstado, fixadas, sessao)(this, i)
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

// === Controle parental ===

@Composable
fun PaginaControleParental(
    sessao: SessaoViewModel,
    doPainel: Map<String, List<Categoria>>,
) {
    // The initial step is computed once per composition entry: CRIAR with no PIN, PAINEL when
    // already unlocked, otherwise CONFERIR.
    val etapaEstado = remember {
        mutableStateOf(
            when {
                !sessao.temPinParental -> EtapaParental.CRIAR
                sessao.parentalDesbloqueado -> EtapaParental.PAINEL
                else -> EtapaParental.CONFERIR
            }
        )
    }
    var etapa by etapaEstado
    var rascunho by remember { mutableStateOf("") }
    val mensagemEstado = remember { mutableStateOf<String?>(null) }
    var mensagem by mensagemEstado
    var tentativa by remember { mutableIntStateOf(0) }
    val tipoEstado = rememberSaveable { mutableStateOf(TipoDeCategoria.FILMES) }
    val tipo by tipoEstado

    // Clearing the message before switching keeps one step's error from showing on the next step.
    fun ir(proxima: EtapaParental) = paginaControleParentalIr(mensagemEstado, etapaEstado, proxima)

    // Bumping tentativa gives EntradaDePin a new value on every failure, even when the message
    // text is the same as before.
    fun errou(texto: String) {
        mensagem = texto
        tentativa++
    }

    // Every step other than PAINEL renders only a PIN entry and returns, so the panel code below
    // runs only after a PIN is created or checked.
    if (etapa != EtapaParental.PAINEL) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (etapa == EtapaParental.CRIAR) {
                Text("Escolha um PIN de 4 dígitos para abrir as categorias com cadeado.", style = Tipo.apoio)
                Spacer(Modifier.height(18.dp))
            }
            when (etapa) {
                EtapaParental.CRIAR, EtapaParental.TROCAR_NOVO -> EntradaDePin(
                    if (etapa == EtapaParental.CRIAR) "Crie o PIN" else "Digite o PIN novo",
                    null,
                    mensagem,
                    tentativa,
                    {
                        rascunho = it
                        // The first entry waits in rascunho while the matching confirmation step
                        // of the same flow, creation or change, asks for it again.
                        ir(if (etapa == EtapaParental.CRIAR) EtapaParental.CONFIRMAR else EtapaParental.TROCAR_CONFIRMAR)
                    },
                    Modifier.focoInicialTv(etapa),
                )
                EtapaParental.CONFIRMAR, EtapaParental.TROCAR_CONFIRMAR -> EntradaDePin(
                    "Digite de novo",
                    null,
                    mensagem,
                    tentativa,
                    {
                        if (it == rascunho) {
                            sessao.definirPinParental(it)
                            ir(EtapaParental.PAINEL)
                        } else {
                            errou("Os dois não batem. Comece de novo.")
                            // The step is set directly instead of through ir, so the mismatch
                            // message set just above stays visible on the restarted step.
                            etapa = if (etapa == EtapaParental.CONFIRMAR) EtapaParental.CRIAR else EtapaParental.TROCAR_NOVO
                        }
                    },
                    Modifier.focoInicialTv(etapa),
                )
                EtapaParental.CONFERIR -> EntradaDePin(
                    "Digite o PIN do controle parental",
                    null,
                    mensagem,
                    tentativa,
                    {
                        if (sessao.conferirPinParental(it)) ir(EtapaParental.PAINEL)
                        else errou("PIN errado")
                    },
                    Modifier.focoInicialTv(etapa),
                )
                // This branch exists only to make the when exhaustive; the guard above keeps it
                // from running.
                EtapaParental.PAINEL -> {}
            }
        }
        return
    }

    // These are keys built by chaveDaCategoria, so they are compared against the same key form
    // below.
    val bloqueadas = sessao.controleParental.bloqueadas.toSet()
    val categorias = remember(doPainel, tipo) { emOrdemAlfabetica(doPainel[tipo.tipo].orEmpty()) }
    // Chaves das categorias que parecem adultas e ainda estão sem cadeado.
    val adultas = remember(doPainel, bloqueadas) {
        // This scans every type in doPainel, not only the selected one, and drops keys that are
        // already locked. It recomputes when the locks change.
        doPainel.flatMap { (chave, lista) ->
            lista.filter { pareceAdulta(it.nome) }.map { chaveDaCategoria(chave, it.id) }
        }.filter { it !in bloqueadas }
    }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
        item { Text("Perfis com trava de PIN", style = Tipo.apoio) }
        // A profile without an id falls back to its index; the "perfil:" prefix keeps these keys
        // apart from the "infantil:" list.
        items(sessao.perfis.size, key = { i -> "perfil:" + (sessao.perfis[i].id ?: i.toString()) }) { i ->
            val perfil = sessao.perfis[i]
            val id = perfil.id
            // A profile with a null id always shows as locked, and tapping it does nothing.
            val liberado = id != null && id in sessao.controleParental.perfisLivresDePin
            Pilula("${perfil.nome} · ${if (liberado) "sem trava" else "com trava"}", !liberado) {
                if (id != null) sessao.alternarPerfilLivreDePin(id)
            }
        }
        item { Secao("Perfis infantis") }
        items(sessao.perfis.size, key = { i -> "infantil:" + (sessao.perfis[i].id ?: i.toString()) }) { i ->
            PaginaControleParentalPerfil(sessao)(this, i)
        }
        item { PaginaControleParentalCabecalho(adultas, sessao, doPainel, tipoEstado)(this) }
        items(categorias.size, key = { "cat:" + categorias[it].id }) { i ->
            ItemCategoriaBloqueio(categorias, bloqueadas, sessao, tipoEstado, i)
        }
        item { ItemAlterarPin(mensagemEstado, etapaEstado) }
    }
}

/** Vai para a [proxima] etapa do controle parental, sem a mensagem da anterior. */
internal fun paginaControleParentalIr(mensagem: MutableState<String?>, etapa: MutableState<EtapaParental>, proxima: EtapaParental) {
    mensagem.value = null
    etapa.value = proxima
}

@Composable
fun PortaoParental(sessao: SessaoViewModel, aoLiberar: () -> Unit, aoCancelar: () -> Unit) {
    // aoLiberar runs once through LaunchedEffect rather than during composition, and no dialog is
    // shown.
    if (!sessao.temPinParental || sessao.parentalDesbloqueado) { LaunchedEffect(Unit) { aoLiberar() }; return }
    var erro by remember { mutableStateOf<String?>(null) }
    var tentativa by remember { mutableIntStateOf(0) }
    Janela(aoCancelar) {
        EntradaDePin(
            "Digite o PIN",
            "Este perfil é infantil.",
            erro,
            tentativa,
            { pin -> if (sessao.conferirPinParental(pin)) aoLiberar() else { erro = "PIN errado"; tentativa++ } },
            Modifier.focoInicialTv(),
        )
    }
}
