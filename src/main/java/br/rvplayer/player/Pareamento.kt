package br.rvplayer.player

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * O pareamento pelo backend (`/functions/v1/pareamento`): o aparelho novo cria um código com a sua
 * chave pública e consulta até o celular aprovar; o celular, com a conta aberta, lê o pedido do
 * código e aprova, mandando a lista lacrada ([Lacre]) para a chave do aparelho novo. No modo
 * "entrar", a aprovação traz também uma sessão da conta do celular, que o aparelho novo assume.
 */
object Pareamento {
    /** Um código criado por este aparelho; só o [par] dele abre a lista que vier lacrada. */
    class Codigo internal constructor(
        val codigo: String,
        val link: String,
        val impressao: String,
        val expiraEmMs: Long,
        internal val segredo: String,
        internal val par: Lacre.ParDeChaves,
    )

    sealed interface Estado {
        data class Aprovado(val lista: ListaRecebida?) : Estado
        data object Expirado : Estado
        data class Falhou(val mensagem: String) : Estado
        data object Aguardando : Estado
    }

    /** O pedido de um código, como o celular o lê; [impressao] é a da [chave] que chegou. */
    class Pedido(val modo: String, val chave: String?, val impressao: String?)

    /** O serviço recusou (código errado, expirado, sem conta); a tela dá a sua mensagem. */
    class Recusa(val status: Int) : Exception()

    private val http = OkHttpClient()
    private val JSON_TIPO = "application/json".toMediaType()

    suspend fun criar(nome: String, modo: String = "entrar"): Codigo {
        val par = Lacre.novoPar()
        val r = chamar("criar", JSONObject().put("nome", nome).put("modo", modo).put("chave", par.publica), false)
        val codigo = r.getString("codigo")
        return Codigo(
            codigo, linkDoCodigo(codigo, par.publica, modo), Lacre.impressao(par.publica),
            System.currentTimeMillis() + r.getLong("validade_s") * 1000, r.getString("segredo"), par,
        )
    }

    /** Aprovado no modo "entrar": a sessão que veio passa a ser a deste aparelho. */
    suspend fun consultar(c: Codigo): Estado {
        val r = try {
            chamar("consultar", JSONObject().put("codigo", c.codigo).put("segredo", c.segredo), false)
        } catch (e: Recusa) {
            return if (e.status == 404 || e.status == 410) Estado.Expirado else Estado.Falhou("Sem conexão.")
        } catch (e: IOException) {
            return Estado.Falhou("Sem conexão.")
        }
        if (r.optString("estado") != "aprovado") return Estado.Aguardando
        try {
            r.texto("renovacao")?.let { supabase.auth.importSession(supabase.auth.refreshSession(it)) }
        } catch (e: RestException) {
            return Estado.Falhou("Sem conexão.")
        } catch (e: IOException) {
            return Estado.Falhou("Sem conexão.")
        }
        // Uma lista que não abre com a chave deste código chega como nenhuma.
        val lista = r.texto("lista")?.let { runCatching { c.par.abrirLista(it, c.codigo) }.getOrNull() }
        return Estado.Aprovado(lista)
    }

    suspend fun pedido(codigo: String): Pedido {
        val r = chamar("pedido", JSONObject().put("codigo", codigo), true)
        val chave = r.texto("chave")
        return Pedido(r.texto("modo") ?: "entrar", chave, chave?.let(Lacre::impressao))
    }

    suspend fun aprovar(codigo: String, listaSelada: String?) {
        chamar("aprovar", JSONObject().put("codigo", codigo).put("lista", listaSelada ?: JSONObject.NULL), true)
    }

    /** O texto do campo; null quando falta, é nulo ou vazio. */
    private fun JSONObject.texto(campo: String): String? = if (isNull(campo)) null else optString(campo).ifEmpty { null }

    /** [comConta]: vai com a sessão aberta (o celular); sem ela, só com a chave pública do app. */
    private suspend fun chamar(acao: String, corpo: JSONObject, comConta: Boolean): JSONObject = withContext(Dispatchers.IO) {
        val token = if (comConta) supabase.auth.currentAccessTokenOrNull() ?: throw Recusa(401) else SUPABASE_CHAVE
        http.newCall(
            Request.Builder().url("$SUPABASE_URL/functions/v1/pareamento/$acao")
                .header("apikey", SUPABASE_CHAVE)
                .header("Authorization", "Bearer $token")
                .post(corpo.toString().toRequestBody(JSON_TIPO))
                .build()
        ).execute().use {
            if (!it.isSuccessful) throw Recusa(it.code)
            JSONObject(it.body.string())
        }
    }
}

/**
 * O link que o QR guarda.
 *
 *   Parâmetros: `c` = código, `k` = chave (quando houver), `m` = modo (omitido = "entrar").
 *   Forma: rvplayer://parear?c=CODIGO&k=CHAVE&m=MODO
 */
@JvmOverloads
fun linkDoCodigo(codigo: String, chave: String? = null, modo: String = "entrar"): String = buildString {
    append("rvplayer://parear?c=").append(codigo)
    if (chave != null) append("&k=").append(chave)
    if (modo != "entrar") append("&m=").append(modo)
}

/**
 * Desenha o QR como matriz de módulos. `true` é tinta. `null` se a geração do QR falhar.
 */
fun matrizDoQr(conteudo: String, lado: Int = 256): Array<BooleanArray>? =
    runCatching {
        // Margin 0 drops the quiet zone, and any encoder exception becomes null through
        // runCatching.
        val matriz = QRCodeWriter().encode(
            conteudo, BarcodeFormat.QR_CODE, lado, lado,
            mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 0,
            ),
        )
        // BitMatrix is read as [x, y], so the result is indexed [y][x] by row.
        Array(matriz.height) { y -> BooleanArray(matriz.width) { x -> matriz[x, y] } }
    }.getOrNull()
