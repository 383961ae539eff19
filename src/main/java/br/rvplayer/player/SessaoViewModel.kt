package br.rvplayer.player

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Decisão: tentar carregar, voltar ao login, ou mostrar a tela de "sem conexão". */
internal fun decidirPartida(temRede: Boolean, jaEntrou: Boolean, autenticado: Boolean?): Partida = when {
    // Offline, someone who has entered before gets the no-connection screen; a first entry goes to
    // login, since it needs internet.
    !temRede -> if (jaEntrou) Partida.SEM_CONEXAO else Partida.LOGIN

    // Só volta ao login com recusa nítida (false). null = incerto: deixa a tela tentar.
    autenticado == false -> Partida.LOGIN

    else -> Partida.TENTAR
}

/**
 * Lê o resultado da busca de perfis: lista nula ou sem sessão é falha; lista vazia é
 * "sem perfil".
 */
internal fun lerPerfis(lista: List<Perfil>?, temSessao: Boolean): LeituraDePerfis =
    when {
        lista == null -> LeituraDePerfis.FALHOU

        // This is checked before emptiness, so an empty list without a session is a failure, not
        // "no profile".
        !temSessao -> LeituraDePerfis.FALHOU

        lista.isEmpty() -> LeituraDePerfis.SEM_PERFIL

        else -> LeituraDePerfis.TEM_PERFIL
    }

/**
 * A mensagem da tela no fim de uma tentativa de entrar. Só existe quando não tem rede:
 * null mantém a tela de login como está.
 */
internal fun motivoDoLogin(temRede: Boolean, jaEntrou: Boolean): String? = when {
    temRede -> null
    jaEntrou -> "Sem conexão."
    else -> "Sem conexão. Entrar pela primeira vez precisa de internet."
}

/** Tem rede agora? Sem ConnectivityManager, supõe que sim. */
internal fun redeAgora(ctx: Context): Boolean {
    val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return true
    // Only a missing ConnectivityManager assumes a network; no active network or no capabilities
    // means offline.
    val rede = cm.activeNetwork ?: return false
    val capacidades = cm.getNetworkCapabilities(rede) ?: return false
    return capacidades.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Mensagem de um erro pra tela: a da exceção, quando existe e não parece técnica;
 * senão, `padrao`.
 */
internal fun textoDoErro(e: Throwable, padrao: String): String {
    val dito = e.message
    if (dito.isNullOrBlank() || pareceTecnica(dito)) return padrao
    return dito
}

/**
 * Diz se o texto soa a mensagem de máquina: URL, exceção, nome de código-fonte ou
 * palavras comuns de erro em inglês.
 */
internal fun pareceTecnica(texto: String): Boolean {
    val t = texto.lowercase()
    if ("://" in t || "exception" in t || ".kt" in t || "java." in t) return true
    val sotaque = listOf(" the ", "failed", "error", "unable", "invalid", "not found",
        "denied", "request", "response", "status", "unexpected", "null")
    // Space padding lets " the " match at the start or end, as "The request failed" becomes " the
    // request failed ". Other words match anywhere, even inside longer words.
    return sotaque.any { " $t ".contains(it) }
}

private const val ESPERA_AUTH_MS = 4000L

private const val ESPERA_REDE_MS = 8000L

private const val ESPERA_DA_SESSAO_MS = 12000L

private const val ESPERA_DAS_TELAS_MS = 2500L

/** Seis horas. */
private const val REAPRESENTAR_MS = 6L * 60 * 60 * 1000

/**
 * Os itens do histórico a limpar: os que caem no escopo e no período escolhidos.
 * `atualizadoEmMs` zero conta como fora de qualquer período; "Sempre" não filtra por tempo.
 */
internal fun aLimpar(
    itens: List<ItemHistorico>,
    escopo: EscopoLimpeza,
    periodo: PeriodoLimpeza,
    agoraMs: Long = System.currentTimeMillis(),
): List<ItemHistorico> = itens.filter { item ->
    val noEscopo = when (escopo) {
        EscopoLimpeza.CONTINUAR -> !item.concluido
        EscopoLimpeza.ASSISTIDOS -> item.concluido
        EscopoLimpeza.FILMES -> item.tipo == "movie"
        EscopoLimpeza.SERIES -> item.tipo == "series"
        EscopoLimpeza.TUDO -> true
    }
    // The lower bound is inclusive: with now at 10,000,000 ms and a 3,600,000 ms window, items
    // updated at 6,400,000 ms or later count.
    val noTempo = periodo == PeriodoLimpeza.SEMPRE ||
        (item.atualizadoEmMs > 0 && item.atualizadoEmMs >= agoraMs - periodo.janelaMs)
    noEscopo && noTempo
}

/** A mensagem de um erro para a tela, com a frase geral quando o erro não diz nada útil. */
internal fun mensagem(e: Throwable): String = textoDoErro(e, "Algo deu errado. Tente de novo.")

/**
 * A sessão do app: conta, perfis, a lista (painel) do perfil, o plano e o aparelho, e a etapa da
 * partida que diz qual tela mostrar. O estado é do Compose: as telas leem e recompõem sozinhas.
 */
class SessaoViewModel(app: Application) : AndroidViewModel(app) {
    internal val ctx: Context get() = getApplication()
    private val cofre by lazy { CofreDeListas.doAparelho(ctx) }

    val avisos = Avisos()
    val clienteId: String = Prefs.clienteId(app)

    // ---- partida e conta --------------------------------------------------------------------
    var etapa by mutableStateOf(Etapa.CARREGANDO)
        private set
    var temRede by mutableStateOf(true)
        private set
    var erro by mutableStateOf<String?>(null)
        private set
    var ocupado by mutableStateOf(false)
        private set

    /** O e-mail de uma conta criada que ainda espera a confirmação. */
    var emailAConfirmar by mutableStateOf<String?>(null)
        private set

    /** O nome com que a tela cumprimenta quem já entrou: o do último perfil usado. */
    var nomeParaSaudar by mutableStateOf(Prefs.ultimoPerfilNome(app))
        private set

    // ---- perfis e a lista do perfil --------------------------------------------------------
    var perfis by mutableStateOf<List<Perfil>>(emptyList())
    var perfil by mutableStateOf<Perfil?>(null)

    /** A conta do painel (Xtream ou M3U) do perfil escolhido. */
    var conta by mutableStateOf<Conta?>(null)
        private set
    var preferenciasDosPerfis by mutableStateOf<Map<String, PreferenciasDoPerfil>>(emptyMap())

    // ---- plano ------------------------------------------------------------------------------
    var plano by mutableStateOf(Prefs.plano(app) ?: Plano.BASICO)
        private set
    var pedidoDePlano by mutableStateOf<Recurso?>(null)
        private set
    var opcoesDePlano by mutableStateOf(OPCOES_PADRAO)
        private set
    var ofertaDeTeste by mutableStateOf(false)
        private set
    var testeTerminou by mutableStateOf(false)
        private set
    var iniciandoTeste by mutableStateOf(false)
        private set

    // ---- aparelho ---------------------------------------------------------------------------
    var limiteDeAparelhos by mutableStateOf<Int?>(null)
        private set
    var semVaga by mutableStateOf<Registro.SemVaga?>(null)
        private set
    var revogado by mutableStateOf(false)
        private set
    var revogadoPorOutroAparelho by mutableStateOf(false)
        private set
    private var ultimaApresentacaoMs = 0L

    // ---- preferências do aparelho -----------------------------------------------------------
    var tema by mutableStateOf(Prefs.tema(app))
        private set
    var acento by mutableStateOf(Prefs.acento(app))
        private set
    val temaClaro: Boolean get() = temaEfetivo(tema, plano) == TemaDoApp.CLARO
    var previaAoFocar by mutableStateOf(Prefs.previaAoFocar(app))
        private set
    var previaNoCelular by mutableStateOf(Prefs.previaNoCelular(app))
        private set
    var somDasPrevias by mutableStateOf(Prefs.somDasPrevias(app))
        private set
    var idiomaAudio by mutableStateOf(Prefs.idiomaAudio(app))
        private set
    var idiomaLegenda by mutableStateOf(Prefs.idiomaLegenda(app))
        private set
    var tamanhoLegenda by mutableStateOf(Prefs.tamanhoLegenda(app))
        private set
    var fundoLegenda by mutableStateOf(Prefs.fundoLegenda(app))
        private set
    var autoProximo by mutableStateOf(Prefs.autoProximo(app))
        private set
    var conversaDiscreta by mutableStateOf(Prefs.conversaDiscreta(app))
        private set
    var descansoMinutos by mutableStateOf(Prefs.descansoMinutos(app))
        private set
    var grandeNaGrade by mutableStateOf(Prefs.grandeNaGrade(app))
        private set

    private var partida: Job? = null

    init {
        partir()
        viewModelScope.launch { apresentarAparelhoPeriodicamente(this@SessaoViewModel) }
    }

    /** Espera o auth.sessionStatus sair de Initializing. */
    private suspend fun esperarSessao(): Boolean {
        // Suspends until any non-Initializing status arrives; never returns false.
        supabase.auth.sessionStatus.first { it !is SessionStatus.Initializing }
        return true
    }

    /**
     * Tenta trazer os perfis e devolve o resultado embalado, sem deixar a falha
     * escapar.
     */
    private suspend fun tentarCarregarPerfis(): Result<List<Perfil>> = runCatching { Dados.perfis() }

    /** Decide a primeira tela: sem conexão, login, ou segue para os perfis. */
    private fun partir() {
        partida?.cancel()
        partida = viewModelScope.launch {
            etapa = Etapa.CARREGANDO
            temRede = redeAgora(ctx)
            val jaEntrou = Prefs.ultimoUsuarioId(ctx) != null
            val autenticado = if (!temRede) null else withTimeoutOrNull(ESPERA_AUTH_MS) {
                esperarSessao()
                supabase.auth.currentSessionOrNull() != null
            }
            when (decidirPartida(temRede, jaEntrou, autenticado)) {
                Partida.SEM_CONEXAO -> etapa = Etapa.SEM_CONEXAO
                Partida.LOGIN -> etapa = Etapa.LOGIN
                Partida.TENTAR -> depoisDeEntrar()
            }
        }
    }

    /** Com a conta aberta: registra o aparelho, lê o plano e os perfis. */
    private suspend fun depoisDeEntrar() {
        Prefs.salvarUltimoUsuarioId(ctx, Dados.usuarioId)
        when (val registro = registrarAparelho(emptyList())) {
            is Registro.SemVaga -> {
                semVaga = registro
                etapa = Etapa.LIMITE
                return
            }
            is Registro.Removido -> {
                revogar(registro.porOutroAparelho)
                return
            }
            is Registro.Autorizado -> limiteDeAparelhos = registro.limite
            // Sem resposta do registro o app segue; a próxima apresentação tenta de novo.
            is Registro.Falhou -> Unit
        }
        semVaga = null
        recarregarPlano()
        carregarPerfis()
    }

    private suspend fun carregarPerfis() {
        val lista = withTimeoutOrNull(ESPERA_DA_SESSAO_MS) { tentarCarregarPerfis() }?.getOrNull()
        val temSessao = supabase.auth.currentSessionOrNull() != null
        when (lerPerfis(lista, temSessao)) {
            LeituraDePerfis.FALHOU -> {
                temRede = redeAgora(ctx)
                etapa = if (temSessao) Etapa.SEM_CONEXAO else Etapa.LOGIN
            }
            LeituraDePerfis.SEM_PERFIL -> {
                perfis = emptyList()
                etapa = Etapa.PERFIS
            }
            LeituraDePerfis.TEM_PERFIL -> {
                perfis = lista.orEmpty()
                runCatching { Dados.preferenciasDosPerfis() }
                    .onSuccess { p -> preferenciasDosPerfis = p.associateBy { it.perfilId } }
                // O perfil da última vez volta sozinho, se ainda existe e não pede PIN.
                val salvo = perfis.firstOrNull { it.id != null && it.id == Prefs.perfilId(ctx) }
                if (salvo != null && salvo.pinHash == null && !perfilTravado(salvo)) usarPerfil(salvo)
                else etapa = Etapa.PERFIS
            }
        }
    }

    /** Uma ação da tela: marca ocupado, limpa o erro e mostra a mensagem de uma falha. */
    private fun agir(padrao: String, bloco: suspend () -> Unit) {
        if (ocupado) return
        viewModelScope.launch {
            ocupado = true
            erro = null
            try {
                bloco()
            } catch (e: Exception) {
                temRede = redeAgora(ctx)
                erro = motivoDoLogin(temRede, Prefs.ultimoUsuarioId(ctx) != null) ?: textoDoErro(e, padrao)
            } finally {
                ocupado = false
            }
        }
    }

    fun entrar(email: String, senha: String) = agir("E-mail ou senha incorretos.") {
        Dados.entrar(email.trim(), senha)
        emailAConfirmar = null
        depoisDeEntrar()
    }

    fun criarConta(email: String, senha: String) = agir("Não consegui criar a conta.") {
        val aberta = Dados.criarConta(email.trim(), senha)
        if (aberta) depoisDeEntrar() else emailAConfirmar = email.trim()
    }

    fun reenviarConfirmacao() {
        val email = emailAConfirmar ?: return
        agir("Não consegui reenviar o e-mail.") {
            Dados.reenviarConfirmacao(email)
            avisos.sucesso("E-mail de confirmação reenviado")
        }
    }

    fun esquecerConfirmacao() {
        emailAConfirmar = null
    }

    fun limparErro() {
        erro = null
    }

    /** Confere a senha da conta aberta (para tirar um PIN, por exemplo). */
    suspend fun conferirSenhaDaConta(senha: String): Boolean =
        runCatching { Dados.conferirSenha(senha) }.getOrDefault(false)

    /** Sai da conta e volta ao login. */
    fun sair() {
        viewModelScope.launch {
            runCatching { Dados.sair() }
            Dados.painel = null
            Prefs.salvarUltimoUsuarioId(ctx, null)
            Prefs.salvarPerfilId(ctx, null)
            perfis = emptyList()
            perfil = null
            pinParentalDigitado = false
            conta = null
            semVaga = null
            erro = null
            etapa = Etapa.LOGIN
        }
    }

    fun sairDaConta() = sair()

    fun entrarComOutraConta() = sair()

    fun tentarNovamente() = partir()

    fun reconectar() = partir()

    // ---- perfis -----------------------------------------------------------------------------

    /** Perfil travado: no básico, só um perfil fica aberto (o mantido, ou o primeiro). */
    fun perfilTravado(p: Perfil): Boolean {
        val ids = perfis.mapNotNull { it.id }
        val mantido = Prefs.perfilMantido(ctx)?.takeIf { it in ids } ?: ids.firstOrNull()
        return p.id in perfisTravados(ids, plano, mantido)
    }

    /** O perfil já tem uma lista guardada neste aparelho. */
    fun perfilTemLista(p: Perfil): Boolean = p.id?.let { cofre.ler(it) } != null

    fun escolherPerfil(p: Perfil) {
        if (perfilTravado(p)) {
            pedirPlano(Recurso.PERFIS)
            return
        }
        viewModelScope.launch { usarPerfil(p) }
    }

    private fun usarPerfil(p: Perfil) {
        perfil = p
        Prefs.salvarPerfilId(ctx, p.id)
        Prefs.salvarUltimoPerfilNome(ctx, p.nome)
        nomeParaSaudar = p.nome
        conta = p.id?.let { cofre.ler(it) }?.paraConta()
        Dados.painel = conta
        p.id?.let(::carregarDoPerfil)
        etapa = if (conta == null) Etapa.PLAYLIST else Etapa.PRONTO
        carregarAnuncios()
    }

    fun trocarDePerfil() {
        perfil = null
        historicoCompleto = emptyList()
        favoritos = emptySet()
        listas = emptyList()
        avaliacoes = emptyMap()
        pinParentalDigitado = false
        conta = null
        Dados.painel = null
        Prefs.salvarPerfilId(ctx, null)
        etapa = Etapa.PERFIS
    }

    fun criarPerfil(nome: String) = agir("Não consegui criar o perfil.") {
        if (perfis.isNotEmpty() && !liberado(plano, Recurso.PERFIS)) {
            pedirPlano(Recurso.PERFIS)
            return@agir
        }
        val novo = Dados.criarPerfil(nome.trim(), COR_DO_PERFIL)
        perfis = perfis + novo
        if (perfis.size == 1) usarPerfil(novo) else etapa = Etapa.PERFIS
    }

    fun renomearPerfil(p: Perfil, nome: String, pronto: (Boolean) -> Unit) {
        val id = p.id ?: return pronto(false)
        viewModelScope.launch {
            val ok = runCatching { Dados.atualizarPerfil(id, nome.trim(), p.fotoUrl) }
                .onFailure { avisos.erro(mensagem(it)) }.isSuccess
            if (ok) {
                perfis = perfis.map { if (it.id == id) it.copy(nome = nome.trim()) else it }
                if (perfil?.id == id) perfil = perfil?.copy(nome = nome.trim())
            }
            pronto(ok)
        }
    }

    fun apagarPerfil(p: Perfil, pronto: (Boolean) -> Unit) {
        val id = p.id ?: return pronto(false)
        viewModelScope.launch {
            val ok = runCatching { Dados.apagarPerfil(id) }.onFailure { avisos.erro(mensagem(it)) }.isSuccess
            if (ok) {
                cofre.apagar(id)
                perfis = perfis.filterNot { it.id == id }
                if (perfil?.id == id) trocarDePerfil()
            }
            pronto(ok)
        }
    }

    /** Põe ([pin]) ou tira (null) o PIN do perfil; o PIN vai guardado com sal e hash. */
    fun definirPinDoPerfil(pin: String?, p: Perfil) {
        val id = p.id ?: return
        viewModelScope.launch { definirPinDoPerfil(id, pin?.let(CadeadoDePin::guardar)) }
    }

    fun molduraDoPerfil(perfilId: String?): MolduraDoAvatar =
        perfilId?.let { preferenciasDosPerfis[it] }?.moldura
            ?.let { m -> MolduraDoAvatar.entries.firstOrNull { it.name == m } }
            ?: Prefs.moldura(ctx, perfilId)

    // ---- lista (painel) do perfil -----------------------------------------------------------

    /** Confere a conta no painel e guarda como a lista do perfil. */
    fun salvarPlaylist(nova: Conta) = agir("Não consegui abrir essa lista.") {
        val id = perfil?.id ?: return@agir
        withContext(Dispatchers.IO) { Fontes.de(nova).validar() }
        cofre.guardar(id, ListaDoPerfil.de(nova))
        conta = nova
        Dados.painel = nova
        etapa = Etapa.PRONTO
    }

    /** Guarda a lista que chegou do celular para o perfil a que ela se destina (ou o atual). */
    fun receberLista(recebida: ListaRecebida) {
        val id = perfil?.id ?: recebida.perfilId
        cofre.guardar(id, recebida.lista)
        if (perfil?.id == id) {
            conta = recebida.lista.paraConta()
            Dados.painel = conta
            if (etapa == Etapa.PLAYLIST) etapa = Etapa.PRONTO
        }
        avisos.sucesso("Lista recebida")
    }

    // ---- plano ------------------------------------------------------------------------------

    /** Lê o plano da conta no servidor; sem resposta, fica o guardado. */
    fun recarregarPlano() {
        viewModelScope.launch {
            runCatching { Dados.meuPlano() }.onSuccess { novo ->
                if (testeAcabou(plano, novo)) testeTerminou = true
                plano = novo
                Prefs.salvarPlano(ctx, novo)
                ofertaDeTeste = novo.testeDisponivel && !Prefs.ofertaDeTesteVista(ctx)
            }
        }
    }

    fun pedirPlano(recurso: Recurso) {
        pedidoDePlano = recurso
    }

    fun fecharPedidoDePlano() {
        pedidoDePlano = null
    }

    fun fecharPlanos() = fecharPedidoDePlano()

    /** Roda [acao] se o plano libera o [recurso]; senão abre os planos nele. */
    fun exigePremium(recurso: Recurso, acao: () -> Unit) {
        if (liberado(plano, recurso)) acao() else pedirPlano(recurso)
    }

    /** Ao abrir os planos: traz os preços do servidor. */
    fun efeitoPedido() {
        viewModelScope.launch { carregarPrecos() }
    }

    suspend fun carregarPrecos() {
        runCatching { Dados.linhasDePlano() }
            .onSuccess { if (it.isNotEmpty()) opcoesDePlano = opcoesDosPlanos(it) }
    }

    /** A assinatura é no site: abre o endereço dos planos. */
    fun assinarNoSite(abrir: (String) -> Unit) {
        runCatching { abrir(ENDERECO_DOS_PLANOS) }
    }

    /** Pede o teste grátis ao servidor; a recusa aparece como aviso. */
    fun comecarTeste() {
        if (iniciandoTeste) return
        viewModelScope.launch {
            iniciandoTeste = true
            runCatching { Dados.iniciarTeste() }
                .onSuccess {
                    plano = it
                    Prefs.salvarPlano(ctx, it)
                    fecharPedidoDePlano()
                }
                .onFailure { avisos.erro(textoDoErro(it, "O teste grátis não está disponível.")) }
            iniciandoTeste = false
        }
    }

    fun iniciarTeste() = comecarTeste()

    fun iniciarTesteComPedido() {
        dispensarOfertaDeTeste()
        comecarTeste()
    }

    fun dispensarOfertaDeTeste() {
        ofertaDeTeste = false
        Prefs.anotarOfertaDeTesteVista(ctx)
    }

    fun recusarTeste() = dispensarOfertaDeTeste()

    fun fecharTesteTerminou() {
        testeTerminou = false
    }

    // ---- aparelho ---------------------------------------------------------------------------

    /** Registra este aparelho na conta, liberando as vagas de [liberar]. */
    internal suspend fun registrarAparelho(liberar: List<String>): Registro = withContext(Dispatchers.IO) {
        val token = supabase.auth.currentAccessTokenOrNull()
            ?: return@withContext Registro.Falhou("Sem sessão")
        val corpo = JSONObject()
            .put("cliente_id", clienteId)
            .put("nome", android.os.Build.MODEL ?: "Aparelho")
            .put("plataforma", if (TelaTv.ativa) "tv" else "celular")
            .put("sessao", sessaoDoToken(token))
            .put("liberar", JSONArray(liberar))
        runCatching {
            HTTP.newCall(
                Request.Builder().url("$SUPABASE_URL/functions/v1/registrar-aparelho")
                    .header("apikey", SUPABASE_CHAVE)
                    .header("Authorization", "Bearer $token")
                    .post(corpo.toString().toRequestBody(JSON_TIPO))
                    .build()
            ).execute().use { lerRegistro(it.code, it.body.string()) }
        }.getOrElse { Registro.Falhou(textoDoErro(it, "Sem conexão")) }
    }

    /**
     * Reapresenta o aparelho à conta (na volta ao app e de tempos em tempos): se outro aparelho
     * tomou a vaga, a sessão é revogada.
     */
    fun apresentarAparelho() {
        if (etapa != Etapa.PRONTO) return
        viewModelScope.launch {
            ultimaApresentacaoMs = System.currentTimeMillis()
            when (val r = registrarAparelho(emptyList())) {
                is Registro.Removido -> revogar(r.porOutroAparelho)
                is Registro.Autorizado -> limiteDeAparelhos = r.limite
                else -> Unit
            }
        }
    }

    /** Na volta ao app: depois de muito tempo fora, reapresenta o aparelho. */
    fun aoVoltarProApp() {
        if (System.currentTimeMillis() - ultimaApresentacaoMs > REAPRESENTAR_MS) apresentarAparelho()
        if (faltaPermissaoDeInstalar) atualizarAgora()
    }

    private fun revogar(porOutro: Boolean) {
        revogadoPorOutroAparelho = porOutro
        revogado = true
    }

    /** Aceita a revogação: a conta sai deste aparelho. */
    fun aceitarRevogacao() {
        revogado = false
        sair()
    }

    /** Na tela do limite: desconecta os aparelhos escolhidos e entra neste. */
    fun liberarVaga(ids: List<String>) {
        val vaga = semVaga ?: return
        agir("Não consegui liberar a vaga.") {
            when (val r = registrarAparelho(ids)) {
                is Registro.Autorizado -> {
                    limiteDeAparelhos = r.limite
                    semVaga = null
                    recarregarPlano()
                    carregarPerfis()
                }
                is Registro.SemVaga -> semVaga = r
                is Registro.Removido -> revogar(r.porOutroAparelho)
                is Registro.Falhou -> {
                    semVaga = vaga
                    erro = r.mensagem
                }
            }
        }
    }

    /** Tenta de novo entrar neste aparelho (depois de liberar uma vaga em outro). */
    fun retomarAparelho() = agir("Não consegui entrar neste aparelho.") { depoisDeEntrar() }

    // ---- histórico e progresso -------------------------------------------------------------

    /** Tudo o que o perfil já viu ou começou, do mais recente ao mais antigo. */
    var historicoCompleto by mutableStateOf<List<ItemHistorico>>(emptyList())
        private set

    /** O histórico do perfil já chegou do servidor. */
    var historicoCarregado by mutableStateOf(false)
        private set

    /** Episódios conhecidos por série, para reconciliar o histórico com o catálogo local. */
    internal val episodiosConhecidos = HashMap<String, List<Episodio>>()

    /** O "Continuar": o que está em andamento, um por título do catálogo (a série vale uma vez). */
    val historico: List<ItemHistorico>
        get() = historicoCompleto.filter { !it.concluido && it.posMs > 0 }.distinctBy(::chaveDoCatalogo)

    /** O "Continuar" na ordem que a pessoa ajustou. */
    val continuarOrdenado: List<ItemHistorico>
        get() = aplicarOrdem(historico, ordem("continuar"), ::chaveDoCatalogo)

    /** Chaves `tipo:id` de tudo o que já foi visto até o fim. */
    val concluidos: Set<String>
        get() = historicoCompleto.filter { it.concluido }.mapTo(HashSet()) { it.chave }

    /** Troca o histórico em memória (já reconciliado com o catálogo local). */
    internal fun aplicarHistorico(itens: List<ItemHistorico>) {
        historicoCompleto = itens
    }

    /** Relê do servidor o que é do perfil: histórico, favoritos, avaliações, listas e o controle. */
    private fun carregarDoPerfil(id: String) {
        historicoCarregado = false
        viewModelScope.launch {
            runCatching { Dados.historico(id) }.onSuccess { linhas ->
                if (perfil?.id == id) aplicarHistorico(linhas.map { reconciliarItem(it.paraItem(), episodiosConhecidos) })
            }
            if (perfil?.id == id) historicoCarregado = true
        }
        viewModelScope.launch {
            runCatching { Dados.favoritos(id) }.onSuccess { porObra ->
                if (perfil?.id == id) favoritos = porObra.mapTo(LinkedHashSet()) { (obra, chave) -> chaveLocal(chave, obra) }
            }
        }
        viewModelScope.launch {
            runCatching { Dados.avaliacoes(id) }.onSuccess { porObra ->
                if (perfil?.id == id) avaliacoes = porObra.entries.associate { (obra, par) -> chaveLocal(par.first, obra) to par.second }
            }
        }
        viewModelScope.launch { atualizarListas(id) }
        viewModelScope.launch {
            runCatching { Dados.controleParental() }.onSuccess { controleParental = it ?: ControleParental() }
        }
    }

    /** Posição de onde retomar: a guardada, ou 0 se não há ou se já foi até o fim. */
    suspend fun posicaoSalva(tipo: String, id: String): Long =
        historicoCompleto.firstOrNull { it.chave == "$tipo:$id" }?.takeIf { !it.concluido }?.posMs ?: 0L

    /** Guarda o progresso do que toca: na hora aqui, e no servidor. */
    fun anotarProgresso(c: Conteudo, posMs: Long, duracaoMs: Long) {
        val id = perfil?.id ?: return
        atualizarNoHistorico(c, posMs, duracaoMs, vistoManual = false)
        viewModelScope.launch { runCatching { Dados.anotarProgresso(id, c, posMs, duracaoMs) } }
    }

    /** Chegou ao fim: a posição fica na duração. */
    fun marcarConcluido(c: Conteudo, duracaoMs: Long) {
        val id = perfil?.id ?: return
        if (duracaoMs <= 0) return
        atualizarNoHistorico(c, duracaoMs, duracaoMs, vistoManual = false)
        viewModelScope.launch { runCatching { Dados.marcarConcluido(id, c, duracaoMs) } }
    }

    /** Marca ou desmarca como visto à mão. */
    fun alternarVisto(c: Conteudo, assistido: Boolean) = alternarVistoEmLote(listOf(c), assistido)

    /** Marca ou desmarca vários de uma vez (uma temporada inteira, por exemplo). */
    fun alternarVistoEmLote(conteudos: List<Conteudo>, assistido: Boolean) {
        val id = perfil?.id ?: return
        val antes = historicoCompleto
        val alvos = conteudos.map { c ->
            val duracao = antes.firstOrNull { it.chave == "${c.tipo}:${c.streamId}" }?.duracaoMs ?: 0L
            Dados.Marcacao(c, posMs = duracao, duracaoMs = duracao)
        }
        conteudos.zip(alvos).forEach { (c, m) ->
            atualizarNoHistorico(c, if (assistido) m.posMs else 0L, m.duracaoMs, vistoManual = assistido)
        }
        viewModelScope.launch {
            runCatching { Dados.marcarVistos(id, alvos, assistido) }.onFailure {
                if (it is CancellationException) throw it
                historicoCompleto = antes
                avisos.erro("Não consegui salvar")
            }
        }
    }

    private fun atualizarNoHistorico(c: Conteudo, posMs: Long, duracaoMs: Long, vistoManual: Boolean) {
        val chave = "${c.tipo}:${c.streamId}"
        val velho = historicoCompleto.firstOrNull { it.chave == chave }
        val novo = ItemHistorico(
            tipo = c.tipo, streamId = c.streamId, ext = c.ext, titulo = c.titulo,
            capa = c.capa.orEmpty(), serieId = c.serieId.orEmpty(), serieNome = c.serieNome.orEmpty(),
            temporada = c.temporada, numero = c.numero, posMs = posMs, duracaoMs = duracaoMs,
            concluido = vistoManual || (duracaoMs > 0 && posMs >= duracaoMs), vistoManual = vistoManual,
            atualizadoEmMs = System.currentTimeMillis(), obra = velho?.obra ?: obraDoConteudo(c),
        )
        historicoCompleto = listOf(novo) + historicoCompleto.filterNot { it.chave == chave }
    }

    /** Quantos itens a limpeza de [escopo] em [periodo] tiraria (a tela avisa antes). */
    fun quantasSeriamLimpas(escopo: EscopoLimpeza, periodo: PeriodoLimpeza): Int =
        aLimpar(historicoCompleto, escopo, periodo).size

    /** Tira do histórico o que cai no escopo e no período. */
    fun limparHistorico(escopo: EscopoLimpeza, periodo: PeriodoLimpeza) {
        val id = perfil?.id ?: return
        val sair = aLimpar(historicoCompleto, escopo, periodo)
        if (sair.isEmpty()) return
        val antes = historicoCompleto
        historicoCompleto = antes - sair.toSet()
        viewModelScope.launch {
            runCatching { Dados.removerVarios(id, sair.map(::obraDoItem)) }
                .onSuccess { avisos.sucesso(if (sair.size == 1) "1 item tirado do histórico" else "${sair.size} itens tirados do histórico") }
                .onFailure {
                    if (it is CancellationException) throw it
                    historicoCompleto = antes
                    avisos.erro("Não consegui limpar o histórico")
                }
        }
    }

    // ---- favoritos, listas e avaliações -------------------------------------------------------

    var favoritos by mutableStateOf<Set<String>>(emptySet())
    var listas by mutableStateOf<List<ListaComItens>>(emptyList())

    /** Nota por chave (1 a 5). */
    var avaliacoes by mutableStateOf<Map<String, Int>>(emptyMap())

    /** As listas na ordem que a pessoa ajustou. */
    val listasOrdenadas: List<ListaComItens> get() = aplicarOrdem(listas, ordem("listas")) { it.id }

    /** Cabe mais um título em "Sua lista" no plano? Senão, abre os planos. */
    private fun cabeMaisUm(): Boolean {
        val quantos = (favoritos + listas.flatMap { it.chaves }).size
        if (cabeEmSuaLista(plano, quantos)) return true
        pedirPlano(Recurso.SUA_LISTA)
        return false
    }

    fun alternarFavorito(chave: String) {
        val id = perfil?.id ?: return
        val tinha = chave in favoritos
        if (!tinha && !cabeMaisUm()) return
        favoritos = if (tinha) favoritos - chave else favoritos + chave
        viewModelScope.launch { alternarFavorito(tinha, id, chave) }
    }

    fun criarLista(nome: String, onSucesso: (Boolean) -> Unit = {}) {
        val id = perfil?.id ?: return onSucesso(false)
        viewModelScope.launch {
            runCatching { Dados.criarLista(id, nome.trim()) }
                .onSuccess { nova ->
                    nova.id?.let { listas = listas + ListaComItens(it, nova.nome, emptyList()) }
                    onSucesso(true)
                }
                .onFailure {
                    avisos.erro("Não consegui criar a lista")
                    onSucesso(false)
                }
        }
    }

    fun renomearLista(listaId: String, nome: String) {
        val antes = listas
        listas = listas.map { if (it.id == listaId) it.copy(nome = nome.trim()) else it }
        viewModelScope.launch {
            runCatching { Dados.renomearLista(listaId, nome.trim()) }.onFailure {
                if (it is CancellationException) throw it
                listas = antes
                avisos.erro("Não consegui renomear a lista")
            }
        }
    }

    fun apagarLista(listaId: String) {
        val antes = listas
        val nome = antes.firstOrNull { it.id == listaId }?.nome
        listas = listas.filterNot { it.id == listaId }
        viewModelScope.launch { apagarLista(listaId, nome, antes) }
    }

    /** Põe ([dentro]) ou tira uma obra de uma lista. */
    fun alternarNaLista(listaId: String, chave: String, dentro: Boolean, titulo: String = "", capa: String = "") {
        if (dentro && !cabeMaisUm()) return
        val antes = listas
        val velho = antes.firstOrNull { it.id == listaId }?.itens?.firstOrNull { it.chave == chave }
        listas = listas.map { l ->
            if (l.id != listaId) l
            else if (dentro) l.copy(itens = l.itens.filterNot { it.chave == chave } + ItemDeLista(listaId, chave, titulo, capa))
            else l.copy(itens = l.itens.filterNot { it.chave == chave })
        }
        viewModelScope.launch {
            alternarNaLista(dentro, listaId, chave, titulo.ifEmpty { velho?.titulo.orEmpty() }, capa.ifEmpty { velho?.capa.orEmpty() }, antes)
        }
    }

    fun avaliar(chave: String, nota: Int?) {
        val antes = avaliacoes
        avaliacoes = if (nota == null) antes - chave else antes + (chave to nota)
        viewModelScope.launch { avaliarNota(chave, perfil?.id, nota, antes) }
    }

    /** A ordem que o perfil guardou para um grupo ("continuar", "favoritos", "listas", ...). */
    fun ordem(grupo: String): List<String> =
        perfil?.id?.let { preferenciasDosPerfis[it] }?.ordens?.get(grupo).orEmpty()

    /** Guarda a nova ordem de [filtradaNova] dentro da ordem completa do grupo. */
    fun salvarOrdem(grupo: String, completa: List<String>, filtradaNova: List<String>) {
        val base = aplicarOrdem(completa, ordem(grupo)) { it }
        mudarPreferencias { it.copy(ordens = it.ordens + (grupo to mesclarOrdem(base, filtradaNova))) }
    }

    // ---- categorias e controle parental -------------------------------------------------------

    var controleParental by mutableStateOf(ControleParental())

    /** O PIN parental já foi digitado nesta sessão. */
    private var pinParentalDigitado by mutableStateOf(false)

    val temPinParental: Boolean get() = controleParental.pinHash != null

    /** Sem pedir o PIN: já foi digitado, ou o perfil está livre dele. */
    val parentalDesbloqueado: Boolean
        get() = pinParentalDigitado || perfil?.id?.let { it in controleParental.perfisLivresDePin } == true

    /** O que o perfil esconde, fixa e bloqueia, para as fileiras e para o portão do PIN. */
    val filtroDoPerfil: FiltroDePerfil
        get() {
            val p = perfil?.id?.let { preferenciasDosPerfis[it] }
            return FiltroDePerfil(
                ocultas = p?.ocultas.orEmpty().toSet(),
                fixadas = p?.fixadas.orEmpty(),
                bloqueadas = controleParental.bloqueadas.toSet(),
                infantil = p?.infantil == true,
            )
        }

    /** As gravações de preferências e do controle vão ao servidor na ordem em que foram feitas. */
    private val gravacoes = Mutex()

    /** Muda as preferências do perfil atual e grava; falhou, volta o que era. */
    private fun mudarPreferencias(perfilId: String? = perfil?.id, mudar: (PreferenciasDoPerfil) -> PreferenciasDoPerfil) {
        val id = perfilId ?: return
        val antes = preferenciasDosPerfis
        val certas = mudar(antes[id] ?: PreferenciasDoPerfil(perfilId = id))
        preferenciasDosPerfis = antes + (id to certas)
        viewModelScope.launch { gravacoes.withLock { gravarPreferencias(certas, antes) } }
    }

    fun alternarCategoriaFixada(chave: String) = mudarPreferencias {
        it.copy(fixadas = if (chave in it.fixadas) it.fixadas - chave else it.fixadas + chave)
    }

    fun alternarCategoriaOculta(chave: String) = mudarPreferencias {
        it.copy(ocultas = if (chave in it.ocultas) it.ocultas - chave else it.ocultas + chave)
    }

    fun perfilInfantil(perfilId: String?): Boolean = perfilId?.let { preferenciasDosPerfis[it] }?.infantil == true

    fun definirInfantil(perfilId: String?, infantil: Boolean) = mudarPreferencias(perfilId) { it.copy(infantil = infantil) }

    private fun mudarControle(mudar: (ControleParental) -> ControleParental) {
        val antes = controleParental
        val certo = mudar(antes)
        controleParental = certo
        viewModelScope.launch { gravacoes.withLock { gravarControle(certo, antes) } }
    }

    fun alternarBloqueio(chave: String) = mudarControle {
        it.copy(bloqueadas = if (chave in it.bloqueadas) it.bloqueadas - chave else it.bloqueadas + chave)
    }

    fun bloquearCategorias(chaves: List<String>) = mudarControle { it.copy(bloqueadas = (it.bloqueadas + chaves).distinct()) }

    fun alternarPerfilLivreDePin(perfilId: String) = mudarControle {
        val livres = it.perfisLivresDePin
        it.copy(perfisLivresDePin = if (perfilId in livres) livres - perfilId else livres + perfilId)
    }

    /** Cria (ou troca) o PIN parental, guardado com sal e hash. */
    fun definirPinParental(pin: String) {
        mudarControle { it.copy(pinHash = CadeadoDePin.guardar(pin)) }
        pinParentalDigitado = true
    }

    /** Confere o PIN parental; certo, libera o que ele protege até o app fechar. */
    fun conferirPinParental(pin: String): Boolean =
        CadeadoDePin.confere(pin, controleParental.pinHash).also { if (it) pinParentalDigitado = true }

    // ---- anúncios da casa e aparência do plano ------------------------------------------------

    private var anuncios by mutableStateOf<List<AnuncioDaCasa>>(emptyList())

    /** A vinheta da casa na tela, antes de um filme ou série no básico. */
    var vinheta by mutableStateOf<AnuncioDaCasa?>(null)
        private set
    private var depoisDaVinheta: (() -> Unit)? = null

    /** O anúncio do início, sorteado entre os que valem para o plano. */
    val anuncioDoInicio: AnuncioDaCasa? by androidx.compose.runtime.derivedStateOf {
        sortearAnuncio(anunciosParaOPlano(anuncios, plano), kotlin.random.Random(anuncios.size))
    }

    private fun carregarAnuncios() {
        if (!mostraAnuncios(plano)) return
        viewModelScope.launch { runCatching { AnunciosDaCasa.carregar() }.onSuccess { anuncios = it } }
    }

    /** Antes de tocar: no básico, de tempos em tempos, passa uma vinheta; depois segue com [tocar]. */
    fun antesDoPlay(tipo: String, naSala: Boolean, tocar: () -> Unit) {
        val agora = System.currentTimeMillis()
        val anuncio = if (podeMostrarVinheta(plano, tipo, naSala, Prefs.ultimaVinheta(ctx), agora)) {
            sortearAnuncio(anunciosParaOPlano(anuncios, plano))
        } else null
        if (anuncio == null) return tocar()
        Prefs.anotarVinheta(ctx, agora)
        depoisDaVinheta = tocar
        vinheta = anuncio
        viewModelScope.launch { anotarAnuncio(anuncio, "vinheta") }
    }

    /** A vinheta acabou (ou foi pulada): segue para o que ia tocar. */
    fun terminarVinheta() {
        vinheta = null
        depoisDaVinheta?.also { depoisDaVinheta = null }?.invoke()
    }

    fun fecharVinheta() = terminarVinheta()

    /** Tocou num anúncio da casa: abre os planos no que ele oferece. */
    fun tocarAnuncio(anuncio: AnuncioDaCasa) {
        viewModelScope.launch { anotarAnuncio(anuncio, "toque") }
        if (vinheta != null) {
            vinheta = null
            depoisDaVinheta = null
        }
        pedirPlano(if (anuncio.acao == "sala") Recurso.CRIAR_SALA else Recurso.SEM_ANUNCIOS)
    }

    /** A moldura que o avatar do perfil atual mostra (sem plano pago, nenhuma). */
    val molduraVisivel: MolduraDoAvatar get() = molduraEfetiva(molduraDoPerfil(perfil?.id), plano)

    /** Troca a moldura do perfil atual; é da personalização premium. */
    fun trocarMoldura(moldura: MolduraDoAvatar) {
        val p = perfil ?: return
        escolherMolduraDoPerfil(p, moldura)
    }

    fun escolherMolduraDoPerfil(p: Perfil, moldura: MolduraDoAvatar) = exigePremium(Recurso.PERSONALIZACAO) {
        Prefs.salvarMoldura(ctx, p.id, moldura)
        mudarPreferencias(p.id) { it.copy(moldura = moldura.name) }
    }

    // ---- salas ----
    /** A conexão com a sala de sincronia: cria, entra, e segue a sala; o token da conta vai na criação. */
    val sync = SyncClient(URL_SERVIDOR, clienteId).apply {
        tokenDaConta = { supabase.auth.currentAccessTokenOrNull() }
    }

    /** A voz da sala; um aparelho sem microfone só ouve. */
    val voz = VozDaSala(ctx, sync, soOuvir = !temMicrofone(ctx)).apply {
        vozNo4G = { Prefs.vozNo4G(ctx) }
        falaLiberada = { liberado(plano, Recurso.FALAR) }
    }

    /** A última mensagem da conversa que a tela mostrou. */
    var conversaLida by mutableStateOf<String?>(null)
        private set

    init {
        viewModelScope.launch { observarRecusasDoPlano(sync) }
        // Na sala, cada um aparece com o nome do perfil.
        viewModelScope.launch { snapshotFlow { perfil?.nome }.collect { sync.nome = it.orEmpty() } }
        voz.acompanharSala()
    }

    fun marcarConversaLida(id: String?) {
        conversaLida = id
    }

    fun mostrarAviso(texto: String) = avisos.mostrar(texto)

    override fun onCleared() {
        voz.soltar()
        sync.sair()
    }

    private companion object {
        const val COR_DO_PERFIL = "#5BE9B9"
        val JSON_TIPO = "application/json".toMediaType()
        val HTTP = OkHttpClient()
    }

    // ---- player ----

    /**
     * Cabe mais uma tela na lista? null = pode tocar; senão, quem ocupa as telas. Quem já toca
     * algo aqui só troca o que toca, sem ocupar outra tela. Sem resposta a tempo, não segura.
     */
    suspend fun conferirTelas(jaTocando: Boolean): TelaOcupada? {
        if (jaTocando) return null
        val conta = conta ?: return null
        return withTimeoutOrNull(ESPERA_DAS_TELAS_MS) {
            runCatching {
                val outras = Dados.outrasTelas(impressaoDaCredencial(Dados.salDaConta(), conta), clienteId)
                val painel = if (conta.tipo == FONTE_XTREAM) Xtream.telas(conta) else null
                decidirTela(conta.maxTelas ?: painel?.maximo, outras, painel?.abertas)
            }.getOrNull()
        }
    }

    private var sinalDaTela: Job? = null

    /**
     * Enquanto [tocando], renova a cada [SINAL_DE_TELA_MS] o registro desta tela no servidor (as
     * outras telas da lista a contam); quando para de tocar, encerra o registro.
     */
    fun manterTela(tocando: () -> Boolean) {
        if (sinalDaTela?.isActive == true) return
        sinalDaTela = viewModelScope.launch {
            while (tocando()) {
                manterTelaAtiva()
                delay(SINAL_DE_TELA_MS)
            }
            runCatching { Dados.encerrarTela(clienteId) }
        }
    }

    /** O áudio escolhido no player vira a preferência dos próximos vídeos. */
    fun escolherIdiomaAudio(idioma: String?) {
        idiomaAudio = idioma
        Prefs.salvarIdiomaAudio(ctx, idioma)
    }

    /** A legenda escolhida no player ("@off" = desligada) vira a preferência dos próximos vídeos. */
    fun escolherIdiomaLegenda(idioma: String?) {
        idiomaLegenda = idioma
        Prefs.salvarIdiomaLegenda(ctx, idioma)
    }

    fun definirAutoProximo(ligado: Boolean) {
        autoProximo = ligado
        Prefs.salvarAutoProximo(ctx, ligado)
    }

    // ---- pareamento ----

    /**
     * A TV entrou pela aprovação do celular (Pareamento já deixou aberta a sessão da conta): guarda a
     * lista que veio e segue como quem entrou. No básico a vaga do celular passa para a TV, como a
     * folha do celular avisa.
     */
    fun entrouPeloPareamento(lista: ListaRecebida?) = agir("Não consegui entrar neste aparelho.") {
        lista?.let(::receberLista)
        val registro = registrarAparelho(emptyList())
        if (registro is Registro.SemVaga && registro.limite == 1) passarPeloLimite(registro)
        depoisDeEntrar()
    }

    /** A lista do perfil atual lacrada para a [chave] do outro aparelho e o [codigo]; null sem lista. */
    fun lacrarListaPara(chave: String, codigo: String): String? {
        val p = perfil ?: return null
        val id = p.id ?: return null
        val lista = cofre.ler(id) ?: return null
        return Lacre.lacrarLista(chave, codigo, ListaRecebida(id, p.nome, lista))
    }

    // ---- atualização do app ----
    /** A situação da versão nova: procura, download e instalação. */
    var atualizacao by mutableStateOf<SituacaoDaAtualizacao>(SituacaoDaAtualizacao.EmDia)
        internal set
    /** A janela da versão nova está aberta. */
    var ofereceAtualizacao by mutableStateOf(false)
        internal set
    var atualizarSozinho by mutableStateOf(Prefs.atualizarSozinho(app))
        private set
    /** Falta o "Permitir desta fonte" para instalar a versão baixada. */
    var faltaPermissaoDeInstalar by mutableStateOf(false)
        private set
    /** O aparelho não abre a tela da permissão: só se chega a ela pelas Configurações. */
    var permissaoSoPelasConfiguracoes by mutableStateOf(false)
        private set
    private var baixando: Job? = null

    init {
        viewModelScope.launch {
            Atualizador.limpar(ctx)
            procurarAtualizacao(manual = false)
        }
        // O desfecho que o instalador do Android manda ao ReceptorDeInstalacao.
        viewModelScope.launch { Atualizador.falhaDaInstalacao.drop(1).filterNotNull().collect { avisos.erro(it) } }
    }

    fun procurarAtualizacao(porconta: Boolean) {
        viewModelScope.launch { procurarAtualizacao(manual = porconta) }
    }

    /** Baixa a versão oferecida; com [oferecer], abre a janela quando ela chega (se não foi adiada). */
    internal fun baixarAtualizacao(oferecer: Boolean) {
        val v = atualizacao.versao ?: return
        if (baixando?.isActive == true) return
        baixando = viewModelScope.launch {
            baixar(v) ?: return@launch
            if (oferecer && !Prefs.atualizacaoAdiada(ctx, v.versionCode)) ofereceAtualizacao = true
        }
    }

    /** Baixa (se ainda falta) e instala a versão nova; sem a permissão de instalar, pede por ela. */
    fun atualizarAgora() {
        val v = atualizacao.versao ?: return
        if (baixando?.isActive == true) return
        baixando = viewModelScope.launch {
            val pronta = atualizacao as? SituacaoDaAtualizacao.Pronta ?: baixar(v) ?: return@launch
            faltaPermissaoDeInstalar = !Atualizador.podeInstalar(ctx)
            if (!faltaPermissaoDeInstalar) instalarAtualizacao(pronta)
        }
    }

    private suspend fun baixar(v: VersaoPublicada): SituacaoDaAtualizacao.Pronta? {
        atualizacao = SituacaoDaAtualizacao.Baixando(v, 0L)
        return runCatching { Atualizador.baixar(ctx, v) { atualizacao = SituacaoDaAtualizacao.Baixando(v, it) } }
            .map { SituacaoDaAtualizacao.Pronta(v, it) }
            .onSuccess { atualizacao = it }
            .onFailure { atualizacao = SituacaoDaAtualizacao.Falhou(v, motivoDaFalhaDeAtualizacao(it)) }
            .getOrNull()
    }

    /** "Depois": a janela some e a versão só volta a ser oferecida depois de um dia. */
    fun adiarAtualizacao() {
        atualizacao.versao?.let { Prefs.adiarAtualizacao(ctx, it.versionCode) }
        ofereceAtualizacao = false
    }

    fun trocarAtualizarSozinho(sim: Boolean) {
        atualizarSozinho = sim
        Prefs.salvarAtualizarSozinho(ctx, sim)
    }

    fun abrirPermissaoDeInstalar() {
        permissaoSoPelasConfiguracoes = !Atualizador.abrirPermissao(ctx)
    }

    // ---- perfil e preferências (a tela do perfil) ----

    /** O tema do app; o preto é da personalização premium. */
    fun trocarTema(novo: TemaDoApp) = comPremiumSe(novo.premium) {
        tema = novo
        Prefs.salvarTema(ctx, novo)
    }

    /** A cor de destaque; só a menta é do básico. */
    fun trocarAcento(novo: Acento) = comPremiumSe(novo.premium) {
        acento = novo
        Prefs.salvarAcento(ctx, novo)
    }

    private fun comPremiumSe(premium: Boolean, acao: () -> Unit) =
        if (premium) exigePremium(Recurso.PERSONALIZACAO, acao) else acao()

    fun trocarGrandeNaGrade(sim: Boolean) {
        grandeNaGrade = sim
        Prefs.salvarGrandeNaGrade(ctx, sim)
    }

    fun trocarPreviaAoFocar(sim: Boolean) {
        previaAoFocar = sim
        Prefs.salvarPreviaAoFocar(ctx, sim)
    }

    fun trocarPreviaNoCelular(escolha: PreviaNoCelular) {
        previaNoCelular = escolha
        Prefs.salvarPreviaNoCelular(ctx, escolha)
    }

    fun trocarSomDasPrevias(sim: Boolean) {
        somDasPrevias = sim
        Prefs.salvarSomDasPrevias(ctx, sim)
    }

    fun trocarTamanhoLegenda(novo: TamanhoLegenda) {
        tamanhoLegenda = novo
        Prefs.salvarTamanhoLegenda(ctx, novo)
    }

    fun trocarFundoLegenda(novo: FundoLegenda) {
        fundoLegenda = novo
        Prefs.salvarFundoLegenda(ctx, novo)
    }

    fun trocarConversaDiscreta(sim: Boolean) {
        conversaDiscreta = sim
        Prefs.salvarConversaDiscreta(ctx, sim)
    }

    /** A foto do perfil atual: os bytes (JPEG do recorte) vão ao storage e o endereço, ao perfil. */
    fun trocarFoto(bytes: ByteArray, pronto: (Boolean) -> Unit = {}) {
        val p = perfil ?: return pronto(false)
        val id = p.id ?: return pronto(false)
        viewModelScope.launch {
            runCatching {
                val url = Dados.subirFoto(id, bytes)
                Dados.atualizarPerfil(id, p.nome, url)
                url
            }.onSuccess { url ->
                perfis = perfis.map { if (it.id == id) it.copy(fotoUrl = url) else it }
                if (perfil?.id == id) perfil = perfil?.copy(fotoUrl = url)
                pronto(true)
            }.onFailure {
                avisos.erro("Não consegui trocar a foto")
                pronto(false)
            }
        }
    }

    /** Apaga a conta na nuvem e sai dela neste aparelho. */
    fun excluirConta() = agir("Não consegui excluir a conta.") {
        Dados.excluirConta()
        sair()
    }
}
