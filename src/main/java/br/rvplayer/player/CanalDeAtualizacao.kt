package br.rvplayer.player

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.StateFlow

/**
 * O canal por onde se procura, baixa e instala a versão publicada do app.
 */
interface CanalDeAtualizacao {
    /** O canal está disponível neste aparelho? */
    val disponivel: Boolean

    /** Qual versão está no servidor? null: nenhuma encontrada. */
    suspend fun procurar(): VersaoPublicada?

    /** O nome e o código da versão instalada. */
    val nomeInstalado: String get() = "0.10.1"
    /**
     * These are fixed literals. An implementation that doesn't override them reports "0.10.1" and
     * 7 whatever is installed, so they must be kept in step with the build.
     */
    val codigoInstalado: Int get() = 7

    /** A permissão de instalar já foi concedida? */
    fun podeInstalar(ctx: Context): Boolean

    /** Motivo da última instalação que o sistema recusou. */
    val falhaDaInstalacao: StateFlow<String?>

    /** Leva o dono até o ajuste da permissão; devolve se havia ajuste a abrir. */
    fun abrirPermissao(ctx: Context): Boolean

    /** Baixa o APK de [v]; [aoProgredir] acompanha o progresso. */
    suspend fun baixar(ctx: Context, v: VersaoPublicada, aoProgredir: (Long) -> Unit): File

    /** O APK de [v] já baixado, se houver. */
    suspend fun jaBaixado(ctx: Context, v: VersaoPublicada): File?

    /** Instala o [arquivo]. */
    suspend fun instalar(ctx: Context, arquivo: File)

    /** Apaga a cópia baixada. */
    fun limpar(ctx: Context)
}
