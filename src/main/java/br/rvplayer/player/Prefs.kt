/*
 * Keeps the app's settings in one private SharedPreferences file named by ARQ, plus an anonymous
 * installation id kept in a separate file under noBackupFilesDir. Most settings are a getter and
 * saver pair that open the same file on each call and save with apply(), which updates the
 * in-memory copy at once and writes to disk in the background. Enum settings are stored by
 * constant name and read back by matching that name, with a default when the key is missing or the
 * name matches no constant. Nullable text settings go through guardarTexto, so saving null removes
 * the key and the getter returns null again.
 */
package br.rvplayer.player

import android.content.Context
import java.io.File
import java.util.UUID

/** Preferências (SharedPreferences). */
object Prefs {
    /**
     * Name of the single preferences file every accessor opens; clienteId also reads its legacy
     * "clienteId" key from this file, so renaming it would drop every stored value and that
     * migration source.
     */
    private const val ARQ = "rvplayer"

    /**
     * Key for perfilId; salvarPerfilId removes it on null instead of storing an empty value.
     */
    private const val K_PERFIL = "perfilId"

    /** Cache em memória do id do cliente, pra não reler o arquivo. */
    @Volatile private var clienteIdLido: String? = null

    /**
     * Id anônimo deste aparelho/instalação. É gerado uma vez e persistido no arquivo `cliente-id`
     * dentro de `noBackupFilesDir`; um id antigo guardado nas preferências é aproveitado e migrado
     * pro arquivo.
     */
    fun clienteId(ctx: Context): String {
        // Once an id has been read or created in this process, later calls return it without
        // touching the file or preferences.
        clienteIdLido?.let { return it }
        // Files in noBackupFilesDir are left out of Android auto backup, so a restored install
        // does not inherit this id.
        val arquivo = File(ctx.noBackupFilesDir, "cliente-id")
        // A missing or unreadable file becomes null through runCatching, and content that is blank
        // after trim also counts as absent, so both cases fall through to migration.
        val guardado = runCatching { arquivo.readText().trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
        // The id found in the file is cached before it is returned.
        if (guardado != null) return guardado.also { clienteIdLido = it }

        // migração: o id reaproveita o antigo das preferências ou nasce agora.
        val antigas = ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE)
        // Reuses a legacy id from the preferences when there is one; otherwise creates a random
        // UUID string.
        val id = antigas.getString("clienteId", null) ?: UUID.randomUUID().toString()
        // Only the success of the write is kept; the exception is discarded and handled by the
        // branch below.
        val gravou = runCatching { arquivo.writeText(id) }.isSuccess
        // gravou no arquivo: sai das preferências; se a escrita falhou, fica guardado lá.
        if (gravou) antigas.edit().remove("clienteId").apply() else antigas.edit().putString("clienteId", id).apply()
        // The id is cached even when the file write failed, so this process keeps one id; in that
        // case the id stays in the preferences, and the next process reuses it and retries the
        // file.
        return id.also { clienteIdLido = it }
    }

    /**
     * Returns null when no profile has been saved or the key was removed.
     */
    fun perfilId(ctx: Context): String? = ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_PERFIL, null)
    /**
     * Passing null removes the key, so perfilId returns null again.
     */
    fun salvarPerfilId(ctx: Context, id: String?) {
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit()
            .run { if (id == null) remove(K_PERFIL) else putString(K_PERFIL, id) }.apply()
    }
    private const val K_ULT_USUARIO_ID = "ultimoUsuarioId"
    private const val K_SESSAO_REGISTRADA = "sessaoRegistrada"
    /** id do último usuário escolhido. */
    fun ultimoUsuarioId(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_ULT_USUARIO_ID, null)
    /**
     * Passing null removes the key through guardarTexto.
     */
    fun salvarUltimoUsuarioId(ctx: Context, id: String?) = guardarTexto(ctx, K_ULT_USUARIO_ID, id)

    /** Que sessão já foi registrada. */
    fun sessaoRegistrada(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_SESSAO_REGISTRADA, null)
    /**
     * Passing null removes the key, so sessaoRegistrada returns null.
     */
    fun salvarSessaoRegistrada(ctx: Context, sessao: String?) = guardarTexto(ctx, K_SESSAO_REGISTRADA, sessao)
    private const val K_ULT_PERFIL_NOME = "ultimoPerfilNome"
    /** nome do último perfil entrado (cache). */
    fun ultimoPerfilNome(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_ULT_PERFIL_NOME, null)
    /**
     * Passing null removes the cached name.
     */
    fun salvarUltimoPerfilNome(ctx: Context, nome: String?) = guardarTexto(ctx, K_ULT_PERFIL_NOME, nome)

    /**
     * Stores a TemaDoApp constant by its name.
     */
    private const val K_TEMA = "tema"
    private const val K_TEMA_CLARO = "temaClaro" // claro/escuro em bool, gravado junto com o tema

    /** Tema do app. Sem tema gravado, cai no claro/escuro do bool. */
    fun tema(ctx: Context): TemaDoApp {
        // Reads the file once and uses it for both lookups.
        val s = ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE)
        // Returns early only when the stored name matches an existing constant; an unknown name
        // falls through to the boolean as if no theme were saved.
        s.getString(K_TEMA, null)?.let { gravado -> TemaDoApp.entries.find { it.name == gravado }?.let { return it } }
        // With no usable theme name, the boolean decides; a missing boolean reads as false, so a
        // fresh install gets ESCURO.
        return if (s.getBoolean(K_TEMA_CLARO, false)) TemaDoApp.CLARO else TemaDoApp.ESCURO
    }
    /**
     * Both keys are written in one edit, so the boolean always matches the last saved theme; for
     * example, saving CLARO stores "CLARO" and true.
     */
    fun salvarTema(ctx: Context, tema: TemaDoApp) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString(K_TEMA, tema.name)
            .putBoolean(K_TEMA_CLARO, tema == TemaDoApp.CLARO).apply()

    // ---------------------------------------------------------- modo de exibição das listagens
    // "Em lista ou em grade", por seção; quem não tem preferência cai no padrão passado.
    private const val K_GRADE = "grade:"

    /**
     * Each section has its own key, for example secao "filmes" gives "grade:filmes"; padrao is
     * returned only when that key is absent and is never written.
     */
    fun emGrade(ctx: Context, secao: String, padrao: Boolean): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_GRADE + secao, padrao)

    /**
     * Writes only this section's key and leaves other sections unchanged.
     */
    fun salvarEmGrade(ctx: Context, secao: String, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_GRADE + secao, sim).apply()

    // A "Sua lista" tem o próprio chip de lista/grade.
    private const val K_SUA_LISTA_GRADE = "suaListaEmGrade"

    /**
     * Defaults to true, so "Sua lista" starts in grid mode.
     */
    fun suaListaEmGrade(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_SUA_LISTA_GRADE, true)
    fun salvarSuaListaEmGrade(ctx: Context, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_SUA_LISTA_GRADE, sim).apply()

    // ---------------------------------------------------------- prévias enquanto se navega
    private const val K_PREVIA = "previaAoFocar"
    /** Padrão ligado. */
    fun previaAoFocar(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_PREVIA, true)
    /**
     * Stores the flag read by previaAoFocar.
     */
    fun salvarPreviaAoFocar(ctx: Context, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_PREVIA, sim).apply()

    // Prévia em celular. Ausente = WIFI.
    private const val K_PREVIA_CELULAR = "previaNoCelular"
    /**
     * A missing key or a name that matches no constant both yield WIFI.
     */
    fun previaNoCelular(ctx: Context): PreviaNoCelular =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_PREVIA_CELULAR, null)
            ?.let { gravado -> PreviaNoCelular.entries.find { it.name == gravado } }
            ?: PreviaNoCelular.WIFI

    /**
     * Stored by constant name, so renaming a constant makes old values fall back to WIFI.
     */
    fun salvarPreviaNoCelular(ctx: Context, escolha: PreviaNoCelular) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString(K_PREVIA_CELULAR, escolha.name).apply()

    // Onde o flutuante de cada aba aparece, pela chave da aba. Ausente = null.
    fun cantoDoFlutuante(ctx: Context, qual: String): Canto? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("canto:$qual", null)
            ?.let { gravado -> Canto.entries.find { it.name == gravado } }

    /**
     * Uses the key "canto:" plus qual, the same key cantoDoFlutuante reads for that tab.
     */
    fun salvarCantoDoFlutuante(ctx: Context, qual: String, canto: Canto) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString("canto:$qual", canto.name).apply()

    // ---------------------------------------------------------- checagem de atualização
    private const val K_ADIADA_VERSAO = "adiadaVersao" // versão que o usuário adiou
    private const val K_ADIADA_EM = "adiadaEm"         // quando adiou (re-pergunta após 24h)

    /**
     * Milliseconds since the epoch, as written by anotarVerificacao; 0 means no check has been
     * recorded yet.
     */
    fun ultimaVerificacao(ctx: Context): Long =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getLong("ultimaVerificacao", 0L)
    /** Marca esta verificação como feita agora. */
    fun anotarVerificacao(ctx: Context) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit()
            .putLong("ultimaVerificacao", System.currentTimeMillis()).apply()

    /** A versão [codigo] foi adiada há menos de 24h. */
    fun atualizacaoAdiada(ctx: Context, codigo: Int): Boolean {
        // Both values come from the same file.
        val s = ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE)
        // True only when the stored code equals codigo and less than 86,400,000 ms (24 hours) have
        // passed; for example, postponed at T and asked at T plus 23 hours gives true, and at T
        // plus 25 hours gives false. When nothing was postponed, adiadaEm reads as 0, so the
        // elapsed time is huge and the result is false.
        return s.getInt(K_ADIADA_VERSAO, 0) == codigo &&
            System.currentTimeMillis() - s.getLong(K_ADIADA_EM, 0L) < 86_400_000L
    }
    /**
     * Saves the version and the current time in one edit, so a later postponement of another
     * version replaces both.
     */
    fun adiarAtualizacao(ctx: Context, codigo: Int) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putInt(K_ADIADA_VERSAO, codigo)
            .putLong(K_ADIADA_EM, System.currentTimeMillis()).apply()

    /**
     * Key for the automatic update flag; the getter defaults to true.
     */
    private const val K_ATUALIZAR_SOZINHO = "atualizarSozinho" // padrão ligado

    /** Auto-atualização do APK. */
    fun atualizarSozinho(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_ATUALIZAR_SOZINHO, true)
    /**
     * Stores the flag read by atualizarSozinho.
     */
    fun salvarAtualizarSozinho(ctx: Context, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_ATUALIZAR_SOZINHO, sim).apply()

    // ---------------------------------------------------------- voz e som
    private const val K_VOZ_NO_4G = "vozNo4G"     // padrão ligado
    /**
     * Key for preview sound; the getter defaults to true.
     */
    private const val K_SOM_DAS_PREVIAS = "somDasPrevias" // padrão ligado
    /**
     * Defaults to true when never saved.
     */
    fun vozNo4G(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_VOZ_NO_4G, true)
    fun salvarVozNo4G(ctx: Context, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_VOZ_NO_4G, sim).apply()
    /**
     * Defaults to true when never saved.
     */
    fun somDasPrevias(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_SOM_DAS_PREVIAS, true)
    fun salvarSomDasPrevias(ctx: Context, sim: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_SOM_DAS_PREVIAS, sim).apply()

    // ---------------------------------------------------------- descanso
    private const val K_DESCANSO_GUIA = "descansoMinutos"
    /** Minutos de descanso. Padrão cinco. */
    fun descansoMinutos(ctx: Context): Int =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getInt(K_DESCANSO_GUIA, 5)
    /**
     * Stores the value as given; no range check is applied here, and the getter defaults to 5.
     */
    fun salvarDescansoMinutos(ctx: Context, minutos: Int) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putInt(K_DESCANSO_GUIA, minutos).apply()

    // ------------------------------------------------------- aviso de versão nova pós-atualização
    private const val K_ULTIMA_VERSAO = "ultimaVersaoAberta"
    /** VersionCode da última versão aberta. 0 = nunca registrada. */
    fun ultimaVersaoAberta(ctx: Context): Int =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getInt(K_ULTIMA_VERSAO, 0)
    /**
     * Overwrites the last recorded version code; ultimaVersaoAberta returns 0 until this is first
     * called.
     */
    fun anotarVersaoAberta(ctx: Context, versionCode: Int) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putInt(K_ULTIMA_VERSAO, versionCode).apply()

    // ---------------------------------------------------------- aparência
    private const val K_ACENTO = "acento"
    /** Cor de destaque. Padrão menta. */
    fun acento(ctx: Context): Acento =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_ACENTO, null)
            ?.let { runCatching { Acento.valueOf(it) }.getOrNull() } ?: Acento.MENTA
    /**
     * Stored by name; acento falls back to MENTA if the name stops matching a constant.
     */
    fun salvarAcento(ctx: Context, a: Acento) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString(K_ACENTO, a.name).apply()

    // ---------------------------------------------------------- plano contratado
    private const val K_PLANO = "plano"

    /** Plano contratado, em cache (JSON). */
    fun plano(ctx: Context): Plano? =
        Plano.doCache(ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString(K_PLANO, null))
    /**
     * Passing null removes the cached JSON, so plano passes null to Plano.doCache.
     */
    fun salvarPlano(ctx: Context, plano: Plano?) = guardarTexto(ctx, K_PLANO, plano?.paraJson())

    // ---------------------------------------------------------- oferta de teste
    private const val K_OFERTA_TESTE = "ofertaDeTesteVista"
    /**
     * Defaults to false, meaning the offer has not been seen yet.
     */
    fun ofertaDeTesteVista(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean(K_OFERTA_TESTE, false)
    /**
     * Defaults to marking the offer as seen; passing false resets it.
     */
    fun anotarOfertaDeTesteVista(ctx: Context, vista: Boolean = true) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean(K_OFERTA_TESTE, vista).apply()

    /** Moldura do avatar por perfil. Padrão aurora. */
    fun moldura(ctx: Context, perfilId: String?): MolduraDoAvatar =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("moldura:" + (perfilId ?: ""), null)
            ?.let { runCatching { MolduraDoAvatar.valueOf(it) }.getOrNull() } ?: MolduraDoAvatar.AURORA
    /**
     * The key is "moldura:" plus perfilId; a null id maps to the bare "moldura:", so every call
     * with a null profile shares one frame setting.
     */
    fun salvarMoldura(ctx: Context, perfilId: String?, m: MolduraDoAvatar) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit()
            .putString("moldura:" + (perfilId ?: ""), m.name).apply()

    /**
     * Returns null when nothing is stored.
     */
    fun perfilMantido(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("perfilMantido", null)
    /**
     * Passing null removes the key.
     */
    fun salvarPerfilMantido(ctx: Context, id: String?) = guardarTexto(ctx, "perfilMantido", id)

    /**
     * Returns 0 when no timestamp has been saved.
     */
    fun ultimaVinheta(ctx: Context): Long =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getLong("ultimaVinheta", 0L)
    /**
     * The caller supplies the time in ms; this method does not read the clock.
     */
    fun anotarVinheta(ctx: Context, emMs: Long) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putLong("ultimaVinheta", emMs).apply()

    /** Tamanho da interface na TV. Padrão [TamanhoTv.PADRAO]. */
    fun tamanhoTv(ctx: Context): TamanhoTv =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("tamanhoTv", null)
            ?.let { runCatching { TamanhoTv.valueOf(it) }.getOrNull() } ?: TamanhoTv.PADRAO
    /**
     * Stored by name; tamanhoTv falls back to PADRAO on an unknown name.
     */
    fun salvarTamanhoTv(ctx: Context, t: TamanhoTv) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString("tamanhoTv", t.name).apply()

    /**
     * Defaults to false.
     */
    fun grandeNaGrade(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean("grandeNaGrade", false)
    /**
     * Stores the flag read by grandeNaGrade.
     */
    fun salvarGrandeNaGrade(ctx: Context, grande: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean("grandeNaGrade", grande).apply()

    /**
     * Defaults to false.
     */
    fun movimentoReduzido(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean("movimentoReduzido", false)
    /**
     * Stores the flag read by movimentoReduzido.
     */
    fun salvarMovimentoReduzido(ctx: Context, reduzido: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean("movimentoReduzido", reduzido).apply()

    /** Aba aberta ao iniciar; null quando não há escolha gravada ou ela não vale mais. */
    fun abaInicial(ctx: Context): Aba? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("abaInicial", null)
            ?.let { runCatching { Aba.valueOf(it) }.getOrNull() }
    /**
     * Passing null removes the key, so abaInicial returns null again.
     */
    fun salvarAbaInicial(ctx: Context, aba: Aba?) {
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit()
            .run { if (aba == null) remove("abaInicial") else putString("abaInicial", aba.name) }.apply()
    }

    // ---------------------------------------------------------- favoritos
    fun favoritos(ctx: Context): Set<String> =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getStringSet("favoritos", emptySet()) ?: emptySet()
    /**
     * Replaces the whole stored set; build a new set instead of changing the one returned by
     * favoritos, because SharedPreferences does not support changing the set returned by
     * getStringSet.
     */
    fun salvarFavoritos(ctx: Context, chaves: Set<String>) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putStringSet("favoritos", chaves).apply()

    // ---------------------------------------------------------- reprodução
    fun autoProximo(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean("autoProximo", true)
    /**
     * Defaults to true when never saved.
     */
    fun salvarAutoProximo(ctx: Context, ligado: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean("autoProximo", ligado).apply()

    /**
     * Returns null when no audio language is saved.
     */
    fun idiomaAudio(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("idiomaAudio", null)
    /**
     * Passing null clears the choice.
     */
    fun salvarIdiomaAudio(ctx: Context, idioma: String?) = guardarTexto(ctx, "idiomaAudio", idioma)

    /**
     * Returns null when no subtitle language is saved.
     */
    fun idiomaLegenda(ctx: Context): String? =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("idiomaLegenda", null)
    /**
     * Passing null clears the choice.
     */
    fun salvarIdiomaLegenda(ctx: Context, idioma: String?) = guardarTexto(ctx, "idiomaLegenda", idioma)

    /** Padrão média. */
    fun tamanhoLegenda(ctx: Context): TamanhoLegenda =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("tamanhoLegenda", null)
            ?.let { runCatching { TamanhoLegenda.valueOf(it) }.getOrNull() } ?: TamanhoLegenda.MEDIA
    /**
     * Stored by name; an unknown name reads back as MEDIA.
     */
    fun salvarTamanhoLegenda(ctx: Context, tamanho: TamanhoLegenda) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString("tamanhoLegenda", tamanho.name).apply()

    /** Padrão sombra. */
    fun fundoLegenda(ctx: Context): FundoLegenda =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getString("fundoLegenda", null)
            ?.let { runCatching { FundoLegenda.valueOf(it) }.getOrNull() } ?: FundoLegenda.SOMBRA
    /**
     * Stored by name; an unknown name reads back as SOMBRA.
     */
    fun salvarFundoLegenda(ctx: Context, fundo: FundoLegenda) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putString("fundoLegenda", fundo.name).apply()

    /**
     * Defaults to false.
     */
    fun conversaDiscreta(ctx: Context): Boolean =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getBoolean("conversaDiscreta", false)
    /**
     * Stores the flag read by conversaDiscreta.
     */
    fun salvarConversaDiscreta(ctx: Context, discreta: Boolean) =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putBoolean("conversaDiscreta", discreta).apply()

    /** Fim da abertura da série, em ms; 0 = desconhecido. */
    fun aberturaDaSerie(ctx: Context, serieId: String): Long =
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).getLong("abertura:$serieId", 0L)
    /** Só grava com série válida e tempo positivo. */
    fun salvarAberturaDaSerie(ctx: Context, serieId: String, ms: Long) {
        // A blank id or a time of zero or less is ignored, so 0 keeps meaning unknown and cannot
        // replace a stored time; for example, ms = 0 writes nothing.
        if (serieId.isNotBlank() && ms > 0L) {
            // The key is "abertura:" plus serieId, one entry per series.
            ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit().putLong("abertura:$serieId", ms).apply()
        }
    }

    /** Grava o texto na chave, ou remove a chave quando o valor é null. */
    private fun guardarTexto(ctx: Context, chave: String, valor: String?) {
        // run returns the Editor from remove or putString, so apply commits that same edit.
        ctx.getSharedPreferences(ARQ, Context.MODE_PRIVATE).edit()
            .run { if (valor == null) remove(chave) else putString(chave, valor) }.apply()
    }

    /** Tira espaços e a barra final; sem esquema, assume http://. */
    fun normalizarHost(bruto: String): String {
        // Only one trailing slash is removed after trimming; for example, " host/ " becomes
        // "host".
        val s = bruto.trim().removeSuffix("/")
        return if (!s.startsWith("http://") && !s.startsWith("https://")) "http://$s" else s
    }
}
