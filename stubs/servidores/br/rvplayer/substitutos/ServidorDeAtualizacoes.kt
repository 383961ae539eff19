// Substituto do servidor de atualizações do app (o que o Atualizador consulta em
// BuildConfig.URL_ATUALIZACOES): serve ultima.json e o APK que ele nomeia, aceitando Range (o
// download retomado). O APK é pequeno: o aapt do build faz um pacote só com o manifesto do app na
// versão publicada, sem assinatura. ultima.json é calculado desse arquivo: versionCode,
// versionName, tamanho, SHA-256, o nome e a versão mínima obrigatória. Começa publicando a versão
// instalada (em dia); publicar e corromper, chamados pelos testes, mudam isso.
package br.rvplayer.substitutos

import br.rvplayer.player.BuildConfig
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.io.File
import java.net.URI
import java.security.MessageDigest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object ServidorDeAtualizacoes {
    /** "código nome mínimo corrompido", nas propriedades do sistema: o mesmo para todos os sandboxes. */
    private const val ESTADO = "substitutos.atualizacoes"
    private val TIPO_APK = ContentType.parse("application/vnd.android.package-archive")

    fun iniciar(porta: Int) {
        synchronized(System.getProperties()) {
            if (System.getProperty(ESTADO) != null) return
            System.setProperty(ESTADO, "7 0.10.1 0 nao")
            val base = URI(BuildConfig.URL_ATUALIZACOES).path.trimEnd('/')
            embeddedServer(CIO, port = porta, host = "127.0.0.1") {
                routing {
                    get("$base/ultima.json") { call.respondText(ultima(), ContentType.Application.Json) }
                    get("$base/{arquivo}") { call.arquivo() }
                }
            }.start(wait = false)
        }
    }

    /** Publica a versão [codigo] ([nome]); para quem tem menos que [minimoObrigatorio], ela é obrigatória. */
    fun publicar(codigo: Int, nome: String, minimoObrigatorio: Int = 0) {
        System.setProperty(ESTADO, "$codigo $nome $minimoObrigatorio nao")
    }

    /** Daqui em diante o APK chega trocado no caminho: um byte muda, o SHA-256 publicado não. */
    fun corromper() {
        System.setProperty(ESTADO, estado().take(3).joinToString(" ") + " sim")
    }

    private fun estado() = System.getProperty(ESTADO).split(' ')

    /** O APK da versão, feito uma vez pelo aapt (o mesmo que o build usa). */
    private fun apk(codigo: String, nome: String): File {
        val pasta = File("target/substituto-atualizacoes/$codigo-$nome").apply { mkdirs() }
        val apk = File(pasta, "rvplayer-$codigo.apk")
        if (apk.isFile) return apk
        File(pasta, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" """ +
                """package="${BuildConfig.APPLICATION_ID}" android:versionCode="$codigo" """ +
                """android:versionName="$nome"><application/></manifest>"""
        )
        val provisorio = File(pasta, "novo.apk")
        val aapt = ProcessBuilder(
            System.getProperty("aapt", "/usr/bin/aapt"), "package", "-f", "-M", "$pasta/AndroidManifest.xml",
            "-I", System.getProperty("android.framework.res", "/usr/share/android-framework-res/framework-res.apk"),
            "-F", provisorio.path,
        ).redirectErrorStream(true).start()
        val saida = aapt.inputStream.bufferedReader().readText()
        check(aapt.waitFor() == 0) { "aapt: $saida" }
        provisorio.renameTo(apk)
        return apk
    }

    private fun ultima(): String {
        val (codigo, nome, minimo) = estado()
        val apk = apk(codigo, nome)
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        return buildJsonObject {
            put("versionCode", codigo.toInt())
            put("versionName", nome)
            put("arquivo", apk.name)
            put("tamanho", apk.length())
            put("sha256", sha256)
            put("minimoObrigatorio", minimo.toInt())
        }.toString()
    }

    private suspend fun ApplicationCall.arquivo() {
        val (codigo, nome, _, corrompido) = estado()
        val apk = apk(codigo, nome)
        if (parameters["arquivo"] != apk.name) return respond(HttpStatusCode.NotFound)
        val bytes = apk.readBytes()
        if (corrompido == "sim") bytes[bytes.size - 1] = (bytes.last() + 1).toByte()
        val inicio = request.headers["Range"]?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        if (inicio == null || inicio !in bytes.indices) return respondBytes(bytes, TIPO_APK)
        response.header("Content-Range", "bytes $inicio-${bytes.size - 1}/${bytes.size}")
        respondBytes(bytes.copyOfRange(inicio, bytes.size), TIPO_APK, HttpStatusCode.PartialContent)
    }
}
