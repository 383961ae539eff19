package br.rvplayer.player

import org.json.JSONObject

/** Formato aceito para o nome da versão e para o nome do pacote. */
private val VERSAO = Regex("""\d+\.\d+\.\d+""")

/**
 * No slash is allowed, so the file name cannot carry a path.
 */
private val NOME_DO_APK = Regex("""[A-Za-z0-9._-]+\.apk""")

/** A versão ligada à situação da atualização, se houver uma. */
val SituacaoDaAtualizacao.versao: VersaoPublicada?
    get() = when (this) {
        is SituacaoDaAtualizacao.Disponivel -> versao
        is SituacaoDaAtualizacao.Baixando -> versao
        is SituacaoDaAtualizacao.Pronta -> versao
        is SituacaoDaAtualizacao.Falhou -> versao
        else -> null
    }

/**
 * Lê o JSON da última versão publicada. Devolve null se o texto não for JSON
 * válido ou se versionCode, versionName, arquivo ou sha256 não forem válidos.
 */
fun lerUltimaVersao(json: String): VersaoPublicada? {
    val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
    val codigo = obj.optInt("versionCode", 0)
    // optInt yields 0 for a missing or non-numeric versionCode, so both are rejected here.
    if (codigo <= 0) return null
    val nome = obj.optString("versionName").takeIf { VERSAO.matches(it) } ?: return null
    val arquivo = obj.optString("arquivo").takeIf { NOME_DO_APK.matches(it) } ?: return null
    // Lowercased before matching, so an uppercase hex digest is accepted too.
    val sha256 = obj.optString("sha256").lowercase().takeIf { it.matches(Regex("""[0-9a-f]{64}""")) } ?: return null
    // Notes may be a JSON array or one string split on newlines or semicolons; blank entries are
    // dropped.
    val notas = obj.optJSONArray("notas")?.let { lista ->
        (0 until lista.length()).mapNotNull { i -> lista.optString(i).trim().takeIf { it.isNotEmpty() } }
    } ?: obj.optString("notas").split('\n', ';').map { it.trim() }.filter { it.isNotEmpty() }
    return VersaoPublicada(
        codigo,
        nome,
        notas,
        arquivo,
        obj.optLong("tamanho", 0L),
        sha256,
        obj.optInt("minimoObrigatorio", 0),
    )
}

/** Tamanho do pacote em MB, arredondado; vazio se não houver tamanho. */
fun tamanhoDoApk(bytes: Long): String =
    if (bytes <= 0L) "" else "${(bytes + 512L * 1024L) / (1024L * 1024L)} MB"
