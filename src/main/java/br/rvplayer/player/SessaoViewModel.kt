package br.rvplayer.player

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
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
        private set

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
        etapa = if (conta == null) Etapa.PLAYLIST else Etapa.PRONTO
    }

    fun trocarDePerfil() {
        perfil = null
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

    fun molduraDoPerfil(perfilId: String?): MolduraDoAvatar = Prefs.moldura(ctx, perfilId)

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

    private companion object {
        const val COR_DO_PERFIL = "#5BE9B9"
        val JSON_TIPO = "application/json".toMediaType()
        val HTTP = OkHttpClient()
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
}
