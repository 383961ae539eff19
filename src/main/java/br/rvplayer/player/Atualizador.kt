package br.rvplayer.player

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Entrega a atualização direto do nosso servidor, sem loja.
 *
 * Como funciona:
 *  1. O servidor mantém ultima.json apontando para o APK mais novo.
 *  2. A gente baixa esse APK e **confere o SHA-256** contra o que está no manifesto
 *     (assim um download pela metade, ou trocado no caminho, não instala).
 *  3. Antes de instalar, confere se o APK tem a mesma assinatura do app instalado;
 *     só então instala pelo **PackageInstaller**.
 */
object Atualizador : CanalDeAtualizacao {
    override val disponivel = true

    private const val BASE = BuildConfig.URL_ATUALIZACOES
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Avisa por que a última instalação deu errado. Nulo quando não há falha
     * anotada.
     */
    private val _falhaDaInstalacao = MutableStateFlow<String?>(null)
    override val falhaDaInstalacao: StateFlow<String?> = _falhaDaInstalacao

    /** Consulta o manifesto. Devolve a versão nova, ou null se estiver em dia. */
    override suspend fun procurar(): VersaoPublicada? = withContext(Dispatchers.IO) {
        val resp = http.newCall(
            Request.Builder()
                .url("$BASE/ultima.json?t=${System.currentTimeMillis()}")
                .header("Cache-Control", "no-cache")
                .build()
        ).execute()

        resp.use { r ->
            // Ainda nada publicado: não é pra reclamar, simplesmente não há atualização.
            if (r.code == 404) return@withContext null
            if (!r.isSuccessful) error("O site respondeu ${r.code}.")
            // Only a strictly higher versionCode counts as an update. An equal or lower one gives
            // null, as if the app were up to date.
            lerUltimaVersao(r.body?.string().orEmpty())
                ?.takeIf { it.versionCode > codigoInstalado }
        }
    }

    private fun pasta(ctx: Context) = File(ctx.cacheDir, "atualizacao").apply { mkdirs() }
    private fun arquivoDe(ctx: Context, v: VersaoPublicada) =
        File(pasta(ctx), "rvplayer-${v.versionCode}.apk")

    /** Devolve o APK dessa versão se ele já está baixado e íntegro. */
    override suspend fun jaBaixado(ctx: Context, v: VersaoPublicada): File? =
        withContext(Dispatchers.IO) {
            // A file whose hash no longer matches is ignored, so the caller downloads it again.
            arquivoDe(ctx, v).takeIf { it.exists() && sha256(it) == v.sha256 }
        }

    /** Baixa guardando o progresso. Se cair no meio do caminho, da próxima vez o
     *  pedido continua de onde parou (header Range), em vez de recomeçar. */
    override suspend fun baixar(
        ctx: Context,
        v: VersaoPublicada,
        aoProgredir: (bytes: Long) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val arquivo = arquivoDe(ctx, v)
        // The ".parte" suffix keeps the unfinished download apart from the final name. Only a
        // verified file ever gets the final name.
        val parcial = File("${arquivo.path}.parte")

        val jaBaixado = if (parcial.exists()) parcial.length() else 0L
        val req = Request.Builder()
            .url("$BASE/${v.arquivo}")
            .header("User-Agent", "RVPlayer/0.10.1")
            .apply { if (jaBaixado > 0) header("Range", "bytes=$jaBaixado-") }
            .build()

        http.newCall(req).execute().use { r ->
            if (!r.isSuccessful) error("O download respondeu ${r.code}.")
            val corpo = r.body ?: error("O download veio vazio.")

            // 206 = o servidor aceitou continuar de onde parou. 200 = mandou tudo do
            // começo, então recomeça o arquivo em vez de grudar o novo no velho.
            val continuou = r.code == 206 && jaBaixado > 0
            // Progress counts from the resumed offset, so callers always see the total size
            // written so far.
            var feito = if (continuou) jaBaixado else 0L
            var ultimo = 0L

            corpo.byteStream().use { entrada ->
                FileOutputStream(parcial, continuou)
                    .use { saida ->
                        val buf = ByteArray(65_536)
                        var lido: Int
                        while (entrada.read(buf).also { lido = it } > 0) {
                            saida.write(buf, 0, lido)
                            feito += lido
                            val agora = System.currentTimeMillis()
                            // Progress is reported at most every 250 ms. Since ultimo starts at 0,
                            // the first chunk is reported right away.
                            if (agora - ultimo > 250) { aoProgredir(feito); ultimo = agora }
                        }
                    }
            }
            // A final report with the exact total, in case the last chunks fell inside the 250 ms
            // window.
            aoProgredir(feito)
        }

        // Confere a integridade contra o SHA-256 publicado no manifesto.
        if (sha256(parcial) != v.sha256) {
            // Deleting the partial file makes the next attempt start from zero instead of resuming
            // from bad bytes.
            parcial.delete()
            error("O arquivo baixado veio corrompido. Tente de novo.")
        }

        arquivo.delete()
        if (!parcial.renameTo(arquivo)) error("Não consegui guardar o arquivo baixado.")
        arquivo
    }

    /** Limpa APKs velhos parados. Mexe SÓ na pasta "atualizacao" do cache:
     *  nunca em banco, biblioteca, configurações ou no que o usuário assistiu. */
    override fun limpar(ctx: Context) {
        pasta(ctx).listFiles()?.forEach { f ->
            val versao = f.name.removePrefix("rvplayer-").substringBefore('.').toIntOrNull()
            // .parte serve pra retomar; só some com o resto.
            if (versao == null || versao <= codigoInstalado) f.delete()
        }
    }

    private fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { entrada ->
            val buf = ByteArray(65_536)
            var lido: Int
            while (entrada.read(buf).also { lido = it } > 0) md.update(buf, 0, lido)
        }
        // Two lowercase hex digits per byte, 64 characters in all. The comparison is exact, so the
        // manifest must use the same format.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * SHA-256, em hexadecimal, de cada certificado de assinatura do pacote.
     */
    private fun impressoes(info: PackageInfo?): Set<String> {
        @Suppress("DEPRECATION")
        val certs: Array<Signature>? = info?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signing = it.signingInfo
                // Without signingInfo there are no certificates, and the result is an empty set.
                if (signing == null) null
                else if (signing.hasMultipleSigners()) signing.apkContentsSigners
                else signing.signingCertificateHistory
            } else {
                // Before P, only the deprecated signatures field exists.
                it.signatures
            }
        }
        return certs?.map { c ->
            MessageDigest.getInstance("SHA-256").digest(c.toByteArray())
                .joinToString("") { b -> "%02x".format(b) }
        }?.toSet().orEmpty()
    }

    /** Bandeira que pede as assinaturas ao ler o pacote do arquivo ou do aparelho. */
    private val BANDEIRA_DE_ASSINATURA =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
        else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

    /**
     * O arquivo baixado tem a MESMA identidade do app instalado?
     *
     * Esta é a porta de confiança da instalação: compara a assinatura do APK baixado
     * com a do app que está no aparelho.
     */
    private fun mesmaAssinatura(ctx: Context, arquivo: File): Boolean {
        val pm = ctx.packageManager
        val info = pm.getPackageArchiveInfo(arquivo.path, BANDEIRA_DE_ASSINATURA)
            ?: return false
        // A different package name is rejected before any certificate is compared.
        if (info.packageName != ctx.packageName) return false

        val instalado = runCatching {
            pm.getPackageInfo(ctx.packageName, BANDEIRA_DE_ASSINATURA)
        }.getOrNull()
        val esperado = impressoes(instalado)
        // If the installed app's certificates can't be read, the file is refused rather than
        // accepted.
        if (esperado.isEmpty()) return false

        // Basta uma impressão em comum; com rotação de chave o histórico de
        // certificados traz também as anteriores.
        return impressoes(info).any { it in esperado }
    }

    // O usuário já permitiu instalar apps desta fonte?
    override fun podeInstalar(ctx: Context): Boolean =
        ctx.packageManager.canRequestPackageInstalls()

    // Abre a tela do sistema pra permitir instalar apps desta fonte.
    override fun abrirPermissao(ctx: Context): Boolean = try {
        // NEW_TASK is needed because ctx may not be an Activity.
        ctx.startActivity(
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${ctx.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        true            // abriu a tela
    } catch (e: ActivityNotFoundException) {
        false           // não tem tela pra isso aqui
    } catch (e: SecurityException) {
        false
    }

    // Anota o motivo de uma instalação que falhou.
    internal fun anotarFalha(motivo: String?) {
        // Null clears the failure.
        _falhaDaInstalacao.value = motivo
    }

    /**
     * Confere a assinatura e instala via PackageInstaller; o resultado da sessão
     * vai pra ReceptorDeInstalacao.
     */
    override suspend fun instalar(ctx: Context, arquivo: File) = withContext(Dispatchers.IO) {
        // Antes de qualquer instalação: o arquivo tem mesmo a identidade deste app?
        _falhaDaInstalacao.value = null
        // The check comes before any session is created, so a rejected file never reaches the
        // installer.
        if (!mesmaAssinatura(ctx, arquivo)) {
            // Fora. Não deixamos um APK estranho guardado.
            arquivo.delete()
            _falhaDaInstalacao.value =
                "Este arquivo não foi assinado pelo RV Player e foi descartado. " +
                    "Baixe o app só em atualizacoes.example."
            return@withContext
        }

        val installer = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        ).apply { setAppPackageName(ctx.packageName) }

        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { sessao ->
            try {
                sessao.openWrite("rvplayer.apk", 0, arquivo.length()).use { saida ->
                    arquivo.inputStream().use { entrada -> entrada.copyTo(saida, 65_536) }
                    // fsync makes sure the bytes reach storage before commit.
                    sessao.fsync(saida)
                }
            } catch (e: Throwable) {
                // A session that will never be committed is abandoned, not left behind.
                sessao.abandon()
                throw e
            }
            // Using sessionId as the request code keeps one PendingIntent per session. On S and
            // later it must be mutable so the installer can add the status extras.
            sessao.commit(
                PendingIntent.getBroadcast(
                    ctx,
                    sessionId,
                    Intent(ctx, ReceptorDeInstalacao::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_MUTABLE else 0
                ).intentSender
            )
        }
    }
}
