// Substituto do backend do app (o Supabase que Supa.kt e Dados usam), com os dados na memória.
// Fala a parte do dialeto REST do Supabase que o supabase-kt manda:
// - /auth/v1: cadastro com e-mail a confirmar (confirmarEmail, chamado pelos testes, faz as vezes
//   do link do e-mail), entrada com e-mail e senha, o usuário, saída e renovação da sessão; o token
//   é um JWT com sub, email e session_id (sem assinatura que valha: o substituto guarda as sessões).
//   Entrada é um substituto simples: aceita as contas que ele tem.
// - /rest/v1/<tabela>: as tabelas que Dados nomeia, num motor só: select com colunas, filtros
//   eq/neq/gt/in, order, offset e limit; insert que devolve as linhas; upsert com on_conflict e
//   ignore-duplicates; update; delete. Cada linha é da conta que a gravou (user_id, como no RLS).
// - /rest/v1/rpc: meu_plano (cobrança substituída: sempre o plano básico, sem teste grátis; só
//   tornarPago, chamado pelos testes, muda isso), aparelho_autorizado (a sessão está de pé) e
//   excluir_minha_conta (apaga a conta, as sessões, as linhas e os arquivos dela); iniciar_teste
//   sempre recusa (cobrança substituída).
// - /functions/v1/registrar-aparelho: o registro do aparelho na conta, com o limite do plano (1 no
//   básico, 5 no pago): 200 com a vaga, 409 com os aparelhos que ocupam a conta, 410 para a sessão
//   de um aparelho que foi desconectado por outro (ou tirado da conta na página de dispositivos).
// - /functions/v1/pareamento/{criar,consultar,pedido,aprovar}: o pareamento da TV pelo celular (ver
//   a seção "pareamento" abaixo).
// - /storage/v1/object: envio para o balde avatares e leitura pela URL pública.
package br.rvplayer.substitutos

import br.rvplayer.player.BuildConfig
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import java.io.File
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import java.util.function.BiConsumer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

private typealias Linha = MutableMap<String, JsonElement>

object Backend {
    /** Chave da tabela ([chave]) e, para o historico, a coluna que o banco calcula. Uma tabela
     *  [publica] se lê sem conta e sem dono (os anúncios da casa, de stubs/dados/). */
    private class Tabela(
        val chave: List<String> = listOf("id"), val publica: Boolean = false, val calcular: (Linha) -> Unit = {},
    )

    private val TABELAS = mapOf(
        "perfis" to Tabela(),
        "historico" to Tabela { l ->
            val pos = texto(l["pos_ms"])?.toLongOrNull() ?: 0
            val duracao = texto(l["duracao_ms"])?.toLongOrNull() ?: 0
            l["concluido"] = JsonPrimitive(texto(l["visto_manual"]) == "true" || (duracao > 0 && pos >= duracao))
        },
        "favoritos" to Tabela(),
        "avaliacoes" to Tabela(),
        "preferencias_perfil" to Tabela(listOf("perfil_id")),
        "controle_parental" to Tabela(listOf("user_id")),
        "dispositivos" to Tabela(),
        "listas" to Tabela(),
        "lista_itens" to Tabela(),
        "sal_da_conta" to Tabela(listOf("user_id")),
        "sessoes_ativas" to Tabela(),
        "anuncios" to Tabela(publica = true),
        "anuncios_eventos" to Tabela(),
    )
    private val BALDES = setOf("avatares")
    private const val VALIDADE_S = 3600L

    private class Usuario(val id: String, val email: String, val senha: String, val criadoEm: String) {
        var confirmadoEm: String? = null
        var pago = false
    }

    private class Sessao(val id: String, val usuario: Usuario) {
        var acesso = ""
        var renovacao = ""
    }

    private class Pedido(
        val metodo: String, val partes: List<String>, val parametros: Parameters,
        val cabecalhos: Headers, val corpo: ByteArray, val sessao: Sessao?,
    ) {
        fun json(): JsonElement =
            if (corpo.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(corpo.decodeToString())
    }

    private class Resposta(
        val status: HttpStatusCode, val corpo: String = "", val bytes: ByteArray? = null,
        val tipo: ContentType = ContentType.Application.Json,
    )

    /** Uma recusa do servidor no meio do trabalho (nada foi gravado). */
    private class Recusa(val resposta: Resposta) : Exception()

    private val usuarios = mutableMapOf<String, Usuario>()
    private val sessoes = mutableListOf<Sessao>()
    private val dados = mutableMapOf<String, MutableList<Linha>>(
        "anuncios" to Json.parseToJsonElement(File("stubs/dados/anuncios.json").readText()).jsonArray
            .mapTo(mutableListOf()) { LinkedHashMap(it.jsonObject) },
    )
    private val arquivos = mutableMapOf<String, Triple<String, ContentType, ByteArray>>()

    /** Onde os comandos dos testes acham o substituto que está de pé: o Robolectric carrega as
     *  classes de novo, e só uma cópia escuta na porta. */
    private const val COMANDOS = "br.rvplayer.substitutos.Backend"

    /** Sobe o substituto em 127.0.0.1:[porta], se ainda não está de pé. Só de um teste do
     *  Robolectric (ou do lançador): fora dele, o registro do Ktor esbarra em android.os.Build. */
    fun iniciar(porta: Int) {
        synchronized(System.getProperties()) {
            if (System.getProperties()[COMANDOS] != null) return
            embeddedServer(CIO, port = porta, host = "127.0.0.1") {
                intercept(ApplicationCallPipeline.Call) { atender(call) }
            }.start(wait = false)
            registrarComandosDoPareamento()
            System.getProperties()[COMANDOS] = BiConsumer<String, String> { comando, email ->
                synchronized(this) {
                    val u = usuarios[email.lowercase()] ?: error("Conta desconhecida: $email")
                    when (comando) {
                        "confirmar" -> u.confirmadoEm = agora()
                        "pago" -> u.pago = true
                        else -> u.pago = false
                    }
                }
            }
        }
    }

    /** Confirma o e-mail da conta, como o link que o e-mail de confirmação traria. Só os testes chamam. */
    fun confirmarEmail(email: String) = comando("confirmar", email)

    /** Volta a conta para o plano básico (a assinatura acabou). Só os testes chamam. */
    fun tornarBasico(email: String) = comando("basico", email)

    /** Passa a conta para o plano pago. Só os testes chamam. */
    fun tornarPago(email: String) = comando("pago", email)

    @Suppress("UNCHECKED_CAST")
    private fun comando(nome: String, email: String) =
        (System.getProperties()[COMANDOS] as BiConsumer<String, String>).accept(nome, email)

    private suspend fun atender(call: ApplicationCall) {
        val corpo = call.receive<ByteArray>()
        val r = synchronized(this) {
            val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")
            val pedido = Pedido(
                call.request.httpMethod.value, call.request.path().trim('/').split('/'),
                call.request.queryParameters, call.request.headers, corpo,
                sessoes.firstOrNull { it.acesso == token },
            )
            try {
                responder(pedido, token)
            } catch (e: Recusa) {
                e.resposta
            } catch (e: Exception) {
                erroRest(HttpStatusCode.BadRequest, "PGRST100", e.message ?: "pedido inválido")
            }
        }
        when {
            r.bytes != null -> call.respondBytes(r.bytes, r.tipo, r.status)
            r.corpo.isEmpty() -> call.respond(r.status)
            else -> call.respondText(r.corpo, r.tipo, r.status)
        }
    }

    private fun responder(p: Pedido, token: String?): Resposta {
        val servico = p.partes.take(2).joinToString("/")
        // A URL pública de um arquivo se abre sem chave nenhuma (a imagem do avatar).
        if (servico == "storage/v1" && p.partes.getOrNull(3) == "public") return storage(p)
        if (p.cabecalhos["apikey"] != BuildConfig.SUPABASE_CHAVE) {
            return Resposta(HttpStatusCode.Unauthorized, """{"message":"Invalid API key"}""")
        }
        // Um token de sessão que acabou (saiu, foi renovado ou a conta foi excluída) não passa.
        if (servico != "auth/v1" && token != null && token != BuildConfig.SUPABASE_CHAVE && p.sessao == null) {
            return erroRest(HttpStatusCode.Unauthorized, "PGRST301", "JWT expired")
        }
        return when {
            servico == "auth/v1" -> auth(p)
            servico == "rest/v1" && p.partes.getOrNull(2) == "rpc" -> rpc(p, p.partes.getOrElse(3) { "" })
            servico == "rest/v1" -> tabela(p, p.partes.getOrElse(2) { "" })
            servico == "storage/v1" -> storage(p)
            servico == "functions/v1" && p.partes.getOrNull(2) == "registrar-aparelho" -> registrarAparelho(p)
            servico == "functions/v1" && p.partes.getOrNull(2) == "pareamento" -> pareamento(p, p.partes.getOrElse(3) { "" })
            else -> Resposta(HttpStatusCode.NotFound, """{"message":"no Route matched"}""")
        }
    }

    // ---- auth ----------------------------------------------------------------

    private fun auth(p: Pedido): Resposta {
        val corpo = p.json().jsonObject
        val email = texto(corpo["email"])?.trim()?.lowercase()
        return when ("${p.metodo} ${p.partes.drop(2).joinToString("/")}") {
            "POST signup" -> {
                if (email.isNullOrEmpty()) return erroAuth(HttpStatusCode.BadRequest, "validation_failed", "missing email")
                if (email in usuarios) return erroAuth(HttpStatusCode.UnprocessableEntity, "user_already_exists", "User already registered")
                val u = Usuario(UUID.randomUUID().toString(), email, texto(corpo["password"]).orEmpty(), agora())
                usuarios[email] = u
                ok(usuarioJson(u))
            }
            "POST token" -> when (p.parametros["grant_type"]) {
                "password" -> {
                    val u = usuarios[email]
                    when {
                        u == null || u.senha != texto(corpo["password"]) ->
                            erroAuth(HttpStatusCode.BadRequest, "invalid_credentials", "Invalid login credentials")
                        u.confirmadoEm == null ->
                            erroAuth(HttpStatusCode.BadRequest, "email_not_confirmed", "Email not confirmed")
                        else -> ok(abrirSessao(Sessao(UUID.randomUUID().toString(), u).also { sessoes += it }))
                    }
                }
                "refresh_token" -> sessoes.firstOrNull { it.renovacao == texto(corpo["refresh_token"]) }
                    ?.let { ok(abrirSessao(it)) }
                    ?: erroAuth(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                else -> erroAuth(HttpStatusCode.BadRequest, "validation_failed", "unsupported grant_type")
            }
            "GET user" -> p.sessao?.let { ok(usuarioJson(it.usuario)) }
                ?: erroAuth(HttpStatusCode.Unauthorized, "no_authorization", "This endpoint requires a valid Bearer token")
            "POST logout" -> {
                val s = p.sessao ?: return Resposta(HttpStatusCode.NoContent)
                when (p.parametros["scope"]) {
                    "local" -> sessoes.remove(s)
                    "others" -> sessoes.removeAll { it.usuario === s.usuario && it !== s }
                    else -> sessoes.removeAll { it.usuario === s.usuario }
                }
                Resposta(HttpStatusCode.NoContent)
            }
            // O e-mail de confirmação "sai" de novo; a confirmação mesma vem de confirmarEmail.
            "POST resend" -> ok(JsonObject(emptyMap()))
            else -> erroAuth(HttpStatusCode.NotFound, "not_found", "Not found")
        }
    }

    /** Dá à sessão um par novo de tokens e devolve a resposta de sessão do GoTrue. */
    private fun abrirSessao(s: Sessao): JsonObject {
        val agora = Instant.now().epochSecond
        val claims = buildJsonObject {
            put("sub", s.usuario.id); put("email", s.usuario.email); put("session_id", s.id)
            put("role", "authenticated"); put("aud", "authenticated"); put("iat", agora); put("exp", agora + VALIDADE_S)
        }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        s.acesso = listOf("""{"alg":"HS256","typ":"JWT"}""", claims.toString(), UUID.randomUUID().toString())
            .joinToString(".") { b64.encodeToString(it.toByteArray()) }
        s.renovacao = UUID.randomUUID().toString()
        return buildJsonObject {
            put("access_token", s.acesso); put("token_type", "bearer"); put("expires_in", VALIDADE_S)
            put("expires_at", agora + VALIDADE_S); put("refresh_token", s.renovacao)
            put("user", usuarioJson(s.usuario))
        }
    }

    private fun usuarioJson(u: Usuario) = buildJsonObject {
        put("id", u.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", u.email)
        put("created_at", u.criadoEm); put("updated_at", u.criadoEm); put("confirmation_sent_at", u.criadoEm)
        u.confirmadoEm?.let { put("email_confirmed_at", it); put("confirmed_at", it) }
        putJsonObject("app_metadata") { put("provider", "email"); putJsonArray("providers") { add("email") } }
        putJsonObject("user_metadata") {}
    }

    // ---- tabelas -------------------------------------------------------------

    private val RESERVADOS = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

    private fun tabela(p: Pedido, nome: String): Resposta {
        val tabela = TABELAS[nome] ?: return erroRest(
            HttpStatusCode.NotFound, "PGRST205", "Could not find the table 'public.$nome' in the schema cache",
        )
        val uid = p.sessao?.usuario?.id
        val filtros = p.parametros.entries().filter { it.key !in RESERVADOS }.map { (coluna, v) -> filtro(coluna, v.first()) }
        val linhas = dados.getOrPut(nome) { mutableListOf() }
        val minhas = linhas.filter { l -> (tabela.publica || uid != null && texto(l["user_id"]) == uid) && filtros.all { it(l) } }
        if (p.metodo == "GET" || p.metodo == "HEAD") {
            val ordenadas = ordenar(minhas, p.parametros["order"])
            val inicio = p.parametros["offset"]?.toInt() ?: 0
            val fim = p.parametros["limit"]?.let { inicio + it.toInt() } ?: ordenadas.size
            return ok(JsonArray(ordenadas.drop(inicio).take(fim - inicio).map { projetar(it, p.parametros["select"]) }))
        }
        if (uid == null) return erroRest(HttpStatusCode.Unauthorized, "42501", "permission denied for table $nome")
        val escritas = when (p.metodo) {
            "POST" -> gravar(p, nome, tabela, uid)
            "PATCH" -> p.json().jsonObject.let { mudancas -> minhas.onEach { l -> l.putAll(mudancas); tabela.calcular(l) } }
            "DELETE" -> minhas.also { alvo -> linhas.removeAll { l -> alvo.any { it === l } } }
                .also { if (nome == "dispositivos") aparelhosTirados(it) }
            else -> return erroRest(HttpStatusCode.MethodNotAllowed, "PGRST117", "Unsupported HTTP method")
        }
        val status = if (p.metodo == "POST") HttpStatusCode.Created else HttpStatusCode.OK
        val prefer = p.cabecalhos.getAll("Prefer").orEmpty().joinToString(",")
        return if ("return=representation" in prefer) {
            Resposta(status, JsonArray(escritas.map { projetar(it, p.parametros["select"]) }).toString())
        } else Resposta(if (p.metodo == "POST") status else HttpStatusCode.NoContent)
    }

    /** Insert/upsert: tudo ou nada, como uma transação. */
    private fun gravar(p: Pedido, nome: String, tabela: Tabela, uid: String): List<Linha> {
        val corpo = p.json()
        val entrada = if (corpo is JsonArray) corpo.map { it.jsonObject } else listOf(corpo.jsonObject)
        val prefer = p.cabecalhos.getAll("Prefer").orEmpty().joinToString(",")
        val chave = p.parametros["on_conflict"]?.split(',') ?: tabela.chave
        val copia: MutableList<Linha> = dados.getValue(nome).mapTo(mutableListOf()) { LinkedHashMap(it) }
        val escritas = mutableListOf<Linha>()
        for (valores in entrada) {
            val nova: Linha = LinkedHashMap(valores)
            if (texto(nova["id"]) == null) nova["id"] = JsonPrimitive(UUID.randomUUID().toString())
            if (texto(nova["criado_em"]) == null) nova["criado_em"] = JsonPrimitive(agora())
            if (texto(nova["user_id"]) == null) nova["user_id"] = JsonPrimitive(uid)
            if (texto(nova["user_id"]) != uid) throw rls(nome)
            val existente = copia.firstOrNull { l -> chave.all { texto(l[it]) != null && texto(l[it]) == texto(nova[it]) } }
            when {
                existente == null -> copia += nova.also(tabela.calcular).also(escritas::add)
                "resolution=" !in prefer -> throw Recusa(erroRest(
                    HttpStatusCode.Conflict, "23505", "duplicate key value violates unique constraint \"${nome}_pkey\"",
                ))
                texto(existente["user_id"]) != uid -> throw rls(nome)
                "ignore-duplicates" in prefer -> Unit
                else -> escritas += existente.apply { putAll(valores); tabela.calcular(this) }
            }
        }
        dados[nome] = copia
        return escritas
    }

    private fun rls(tabela: String) = Recusa(erroRest(
        HttpStatusCode.Forbidden, "42501", "new row violates row-level security policy for table \"$tabela\"",
    ))

    /** Um filtro do PostgREST: `coluna=op.valor`, com op eq, neq, gt ou in. */
    private fun filtro(coluna: String, expressao: String): (Linha) -> Boolean {
        val valor = expressao.substringAfter('.')
        return when (expressao.substringBefore('.')) {
            "eq" -> { l -> texto(l[coluna]) == valor }
            "neq" -> { l -> texto(l[coluna])?.let { it != valor } ?: false }
            "gt" -> { l -> texto(l[coluna])?.let { comparar(it, valor) > 0 } ?: false }
            "in" -> { val lista = lista(valor); { l -> texto(l[coluna]) in lista } }
            else -> throw IllegalArgumentException("failed to parse filter ($expressao)")
        }
    }

    /** Os valores de `in.(a,"b,c")`: aspas protegem vírgulas, e a barra invertida escapa. */
    private fun lista(texto: String): List<String> {
        val dentro = texto.removePrefix("(").removeSuffix(")")
        if (dentro.isEmpty()) return emptyList()
        val itens = mutableListOf<String>()
        val atual = StringBuilder()
        var aspas = false
        var i = 0
        while (i < dentro.length) {
            val c = dentro[i++]
            when {
                c == '\\' && i < dentro.length -> atual.append(dentro[i++])
                c == '"' -> aspas = !aspas
                c == ',' && !aspas -> { itens += atual.toString(); atual.clear() }
                else -> atual.append(c)
            }
        }
        return itens + atual.toString()
    }

    /** `order=col.desc.nullslast,col2.asc.nullsfirst`. */
    private fun ordenar(linhas: List<Linha>, ordem: String?): List<Linha> {
        val criterios = ordem?.split(',')?.map { it.split('.') } ?: return linhas
        return linhas.sortedWith { a, b ->
            criterios.firstNotNullOfOrNull { c ->
                val x = texto(a[c[0]])
                val y = texto(b[c[0]])
                val nulosPrimeiro = "nullsfirst" in c
                when {
                    x == y -> null
                    x == null -> if (nulosPrimeiro) -1 else 1
                    y == null -> if (nulosPrimeiro) 1 else -1
                    else -> comparar(x, y).let { if ("desc" in c) -it else it }.takeIf { it != 0 }
                }
            } ?: 0
        }
    }

    private fun projetar(l: Linha, select: String?): JsonObject =
        if (select == null || select == "*") JsonObject(l)
        else JsonObject(select.split(',').map { it.trim() }.associateWith { l[it] ?: JsonNull })

    // ---- rpc -----------------------------------------------------------------

    private fun rpc(p: Pedido, nome: String): Resposta {
        val s = p.sessao ?: return erroRest(HttpStatusCode.Unauthorized, "42501", "permission denied for function $nome")
        val u = s.usuario
        return when (nome) {
            // Cobrança substituída: a conta fica no básico; o teste grátis é oferecido, mas
            // iniciar_teste sempre recusa.
            "meu_plano" -> ok(buildJsonObject {
                put("nivel", if (u.pago) "premium" else "basico"); put("rotulo", if (u.pago) "Premium" else "Básico")
                put("ate", JsonNull); put("vitalicio", u.pago); put("em_teste", false)
                put("cancelada", false); put("teste_disponivel", !u.pago)
            })
            // A sessão está de pé (um token que saiu já foi recusado acima); ligar a sessão às
            // linhas de dispositivos fica para o registro do aparelho.
            "aparelho_autorizado" -> ok(JsonPrimitive(true))
            "excluir_minha_conta" -> {
                usuarios.remove(u.email)
                sessoes.removeAll { it.usuario === u }
                dados.values.forEach { linhas -> linhas.removeAll { texto(it["user_id"]) == u.id } }
                arquivos.values.removeAll { it.first == u.id }
                Resposta(HttpStatusCode.NoContent)
            }
            "iniciar_teste" -> erroRest(HttpStatusCode.BadRequest, "P0001", "O teste grátis não está disponível para esta conta.")
            else -> erroRest(HttpStatusCode.NotFound, "PGRST202", "Could not find the function public.$nome")
        }
    }

    // ---- registro do aparelho ----------------------------------------------------------------

    /** Sessões de aparelhos desconectados por outro aparelho. */
    private val desconectadas = mutableSetOf<String>()

    private fun registrarAparelho(p: Pedido): Resposta {
        val s = p.sessao ?: return Resposta(HttpStatusCode.Unauthorized, """{"erro":"sem sessão"}""")
        if (s.id in desconectadas) return Resposta(HttpStatusCode.Gone, """{"motivo":"outro_aparelho"}""")
        if (s.id in tiradas) return Resposta(HttpStatusCode.Gone, """{"motivo":"removido"}""")
        val corpo = p.json().jsonObject
        val uid = s.usuario.id
        val linhas = dados.getOrPut("dispositivos") { mutableListOf() }
        val liberar = (corpo["liberar"] as? JsonArray)?.mapNotNull { texto(it) }.orEmpty()
        linhas.filter { texto(it["user_id"]) == uid && texto(it["id"]) in liberar }.forEach { l ->
            texto(l["sessao"])?.let { desconectadas += it }
            linhas.remove(l)
        }
        val limite = if (s.usuario.pago) 5 else 1
        val minhas = linhas.filter { texto(it["user_id"]) == uid }
        val cliente = texto(corpo["cliente_id"])
        val atual = minhas.firstOrNull { texto(it["cliente_id"]) == cliente }
        if (atual == null && minhas.size >= limite) {
            return Resposta(HttpStatusCode.Conflict, buildJsonObject {
                put("erro", "limite"); put("limite", limite)
                putJsonArray("aparelhos") {
                    minhas.forEach { l ->
                        add(buildJsonObject {
                            put("id", l["id"] ?: JsonNull); put("nome", l["nome"] ?: JsonNull)
                            put("plataforma", l["plataforma"] ?: JsonNull); put("visto_em", l["visto_em"] ?: JsonNull)
                        })
                    }
                }
            }.toString())
        }
        val linha = atual ?: LinkedHashMap<String, JsonElement>().also {
            it["id"] = JsonPrimitive(UUID.randomUUID().toString()); it["user_id"] = JsonPrimitive(uid)
            it["cliente_id"] = JsonPrimitive(cliente); it["criado_em"] = JsonPrimitive(agora())
            linhas += it
        }
        linha["nome"] = corpo["nome"] ?: JsonPrimitive("Aparelho")
        linha["plataforma"] = corpo["plataforma"] ?: JsonPrimitive("celular")
        linha["sessao"] = JsonPrimitive(s.id)
        linha["visto_em"] = JsonPrimitive(agora())
        return ok(buildJsonObject { put("ok", true); put("limite", limite) })
    }

    // ---- pareamento (Pareamento.kt, TelasDePareamento.kt) ------------------------------------
    // O aparelho novo cria um código com a sua chave pública e consulta com o segredo que recebeu;
    // o celular, com a conta aberta, lê o pedido do código (modo e chave) e aprova, mandando a lista
    // lacrada para aquela chave. No modo "entrar", a aprovação abre uma sessão nova da conta do
    // celular, e a consulta entrega a renovação dela, uma vez, ao aparelho novo, que a assume.
    // Um código vale VALIDADE_DO_CODIGO_S segundos; vencido, responde 410; desconhecido, 404.

    private class Pareio(val segredo: String, val modo: String, val chave: String, val nome: String) {
        var expiraEm = System.currentTimeMillis() + VALIDADE_DO_CODIGO_S * 1000
        var aprovado = false
        var lista: JsonElement = JsonNull
        var renovacao: String? = null
    }

    private const val VALIDADE_DO_CODIGO_S = 300L
    private const val ALFABETO_DO_CODIGO = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
    private const val COMANDOS_DO_PAREAMENTO = "br.rvplayer.substitutos.Backend.pareamento"
    private val pareios = mutableMapOf<String, Pareio>()

    /** Sessões de aparelhos tirados da conta pela página de dispositivos (a linha apagada). */
    private val tiradas = mutableSetOf<String>()

    private fun aparelhosTirados(linhas: List<Linha>) = linhas.forEach { l -> texto(l["sessao"])?.let { tiradas += it } }

    /** Faz vencer todos os códigos de pareamento, como se o tempo deles passasse. Só os testes chamam. */
    fun expirarCodigos() = (System.getProperties()[COMANDOS_DO_PAREAMENTO] as Runnable).run()

    private fun registrarComandosDoPareamento() {
        System.getProperties()[COMANDOS_DO_PAREAMENTO] = Runnable { synchronized(this) { pareios.values.forEach { it.expiraEm = 0 } } }
    }

    private fun pareamento(p: Pedido, acao: String): Resposta {
        val corpo = p.json().jsonObject
        if (acao == "criar") {
            val chave = texto(corpo["chave"]) ?: return Resposta(HttpStatusCode.BadRequest, """{"erro":"chave"}""")
            val codigo = generateSequence { (1..6).map { ALFABETO_DO_CODIGO.random() }.joinToString("") }.first { it !in pareios }
            val novo = Pareio(UUID.randomUUID().toString(), texto(corpo["modo"]) ?: "entrar", chave, texto(corpo["nome"]) ?: "Aparelho")
            pareios[codigo] = novo
            return ok(buildJsonObject { put("codigo", codigo); put("segredo", novo.segredo); put("validade_s", VALIDADE_DO_CODIGO_S) })
        }
        val codigo = texto(corpo["codigo"])?.uppercase()
        val pareio = pareios[codigo] ?: return Resposta(HttpStatusCode.NotFound, """{"erro":"codigo"}""")
        if (System.currentTimeMillis() >= pareio.expiraEm) return Resposta(HttpStatusCode.Gone, """{"estado":"expirado"}""")
        if (acao == "consultar") {
            if (texto(corpo["segredo"]) != pareio.segredo) return Resposta(HttpStatusCode.NotFound, """{"erro":"codigo"}""")
            if (!pareio.aprovado) return ok(buildJsonObject { put("estado", "aguardando") })
            pareios.remove(codigo)
            return ok(buildJsonObject { put("estado", "aprovado"); put("lista", pareio.lista); put("renovacao", pareio.renovacao) })
        }
        val s = p.sessao ?: return Resposta(HttpStatusCode.Unauthorized, """{"erro":"sem sessão"}""")
        if (pareio.aprovado) return Resposta(HttpStatusCode.Gone, """{"estado":"aprovado"}""")
        return when (acao) {
            "pedido" -> ok(buildJsonObject { put("modo", pareio.modo); put("chave", pareio.chave); put("nome", pareio.nome) })
            "aprovar" -> {
                pareio.lista = corpo["lista"] ?: JsonNull
                if (pareio.modo == "entrar") {
                    val nova = Sessao(UUID.randomUUID().toString(), s.usuario).also { sessoes += it }
                    abrirSessao(nova)
                    pareio.renovacao = nova.renovacao
                }
                pareio.aprovado = true
                ok(buildJsonObject { put("ok", true) })
            }
            else -> Resposta(HttpStatusCode.NotFound, """{"message":"no Route matched"}""")
        }
    }

    // ---- storage -------------------------------------------------------------

    private fun storage(p: Pedido): Resposta {
        val publico = p.partes.getOrNull(3) == "public"
        val resto = p.partes.drop(if (publico) 4 else 3)
        val balde = resto.firstOrNull()
        if (p.partes.getOrNull(2) != "object" || balde !in BALDES) return erroStorage(HttpStatusCode.NotFound, "Bucket not found")
        val chave = resto.joinToString("/")
        val guardado = arquivos[chave]
        if (publico) {
            return guardado?.let { Resposta(HttpStatusCode.OK, bytes = it.third, tipo = it.second) }
                ?: erroStorage(HttpStatusCode.NotFound, "Object not found")
        }
        val uid = p.sessao?.usuario?.id ?: return erroStorage(HttpStatusCode.Forbidden, "Unauthorized")
        if (p.metodo != "POST" && p.metodo != "PUT") return erroStorage(HttpStatusCode.MethodNotAllowed, "Method not allowed")
        if (guardado != null && (guardado.first != uid || p.cabecalhos["x-upsert"] != "true")) {
            return erroStorage(HttpStatusCode.BadRequest, "The resource already exists", "409")
        }
        val tipo = p.cabecalhos["Content-Type"]?.let(ContentType::parse) ?: ContentType.Application.OctetStream
        arquivos[chave] = Triple(uid, tipo, p.corpo)
        return ok(buildJsonObject { put("Key", chave); put("Id", UUID.randomUUID().toString()) })
    }

    // ---- respostas e valores -------------------------------------------------

    private fun ok(corpo: JsonElement) = Resposta(HttpStatusCode.OK, corpo.toString())

    private fun erroAuth(status: HttpStatusCode, codigo: String, mensagem: String) = Resposta(
        status, buildJsonObject { put("code", status.value); put("error_code", codigo); put("msg", mensagem) }.toString(),
    )

    private fun erroRest(status: HttpStatusCode, codigo: String, mensagem: String) = Resposta(
        status, buildJsonObject { put("code", codigo); put("message", mensagem); put("details", JsonNull); put("hint", JsonNull) }.toString(),
    )

    private fun erroStorage(status: HttpStatusCode, mensagem: String, codigo: String = status.value.toString()) = Resposta(
        status, buildJsonObject { put("statusCode", codigo); put("error", mensagem); put("message", mensagem) }.toString(),
    )

    private fun agora() = Instant.now().toString()

    /** O valor como o PostgREST o compara num filtro; null para nulo ou ausente. */
    private fun texto(e: JsonElement?): String? = when (e) {
        null, JsonNull -> null
        is JsonPrimitive -> e.content
        else -> e.toString()
    }

    /** Números como números, datas ISO como instantes, o resto como texto. */
    private fun comparar(a: String, b: String): Int {
        val x = a.toBigDecimalOrNull()
        val y = b.toBigDecimalOrNull()
        if (x != null && y != null) return x.compareTo(y)
        val i = runCatching { OffsetDateTime.parse(a).toInstant() }.getOrNull()
        val j = runCatching { OffsetDateTime.parse(b).toInstant() }.getOrNull()
        return if (i != null && j != null) i.compareTo(j) else a.compareTo(b)
    }
}
