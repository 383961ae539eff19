/*
 * Keeps a per-account copy of the catalog (movie, series and live cards plus their categories) in
 * a binary file under the app cache folder. iniciar must run first; until then arquivo gives null,
 * so ler returns null and gravar and apagar do nothing. The file name is a hash of the account
 * fields, and the file opens with a format version and the dubbing preference, so ler ignores a
 * file written under another version or preference. gravar writes to a temp file and swaps it in,
 * and read or write errors end as null or a deleted temp file, not as exceptions.
 */
package br.rvplayer.player

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.security.MessageDigest

object CacheDeCatalogo {
    /**
     * Written first in every file; raising it makes ler reject all older files.
     */
    private const val VERSAO = 1

    /** Catálogo guardado: os três tipos de cartão mais as categorias, e quando foi salvo. */
    class Guardado(
        val filmes: List<Cartao>,
        val series: List<Cartao>,
        val canais: List<Cartao>,
        val catFilmes: List<Categoria>,
        val catSeries: List<Categoria>,
        val catAoVivo: List<Categoria>,
        val salvoEm: Long,
    )

    /**
     * Volatile so the folder set by iniciar on one thread is seen by ler and gravar on others.
     */
    @Volatile
    private var pasta: File? = null

    fun iniciar(ctx: Context) {
        pasta = File(ctx.cacheDir, "catalogos").apply { mkdirs() }
    }

    private fun arquivo(conta: Conta): File? = pasta?.let {
        // A null urlLista counts as an empty string; the SHA-256 digest is cut to its first 10
        // bytes, giving 20 hex characters in the name.
        val chave = listOf(conta.tipo, conta.host, conta.usuario, conta.urlLista.orEmpty())
            .joinToString("|")
            .let { s -> MessageDigest.getInstance("SHA-256")
            .digest(s.toByteArray()).take(10).joinToString("") { b -> "%02x".format(b) } }
        File(it, "catalogo-$chave")
    }

    /** Devolve o catálogo guardado desta conta, ou null se não houver (ou estiver incompleto). */
    fun ler(conta: Conta, prefereDublado: Boolean): Guardado? {
        // A truncated or corrupt file throws while reading (for example EOFException), and
        // runCatching turns that into null.
        return runCatching {
            val f = arquivo(conta) ?: return null
            if (!f.exists()) return null
            DataInputStream(BufferedInputStream(f.inputStream(), 1 shl 16)).use { s ->
                if (s.readInt() != VERSAO) return null
                if (s.readBoolean() != prefereDublado) return null // gravado com outra preferência de dublagem
                val salvoEm = s.readLong()
                // Fields must come back in exactly the order gravar writes them: version,
                // preference, time, three card lists, then three category lists.
                Guardado(
                    filmes = lerCartoes(s),
                    series = lerCartoes(s),
                    canais = lerCartoes(s),
                    catFilmes = lerCategorias(s),
                    catSeries = lerCategorias(s),
                    catAoVivo = lerCategorias(s),
                    salvoEm = salvoEm,
                )
            }
        }.getOrNull()
    }

    fun gravar(conta: Conta, prefereDublado: Boolean, g: Guardado) {
        val f = arquivo(conta) ?: return
        // The temp file sits in the same folder as the target, so the rename stays inside one
        // directory.
        val tmp = File(f.parentFile, f.name + ".tmp")
        runCatching {
            DataOutputStream(BufferedOutputStream(tmp.outputStream(), 1 shl 16)).use { s ->
                s.writeInt(VERSAO)
                s.writeBoolean(prefereDublado)
                s.writeLong(g.salvoEm)
                gravarCartoes(s, g.filmes)
                gravarCartoes(s, g.series)
                gravarCartoes(s, g.canais)
                gravarCategorias(s, g.catFilmes)
                gravarCategorias(s, g.catSeries)
                gravarCategorias(s, g.catAoVivo)
            }
            // Só troca o arquivo bom depois de gravar o novo inteiro (evita cache pela metade).
            if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
        }.onFailure { tmp.delete() }
    }

    fun apagar(conta: Conta) {
        arquivo(conta)?.delete()
    }

    // --- serialização dos cartões (todos os campos, inclusive os “guardados” de posteriori) ---

    private fun gravarCartoes(s: DataOutputStream, lista: List<Cartao>) {
        // The count goes first; lerCartoes uses it to size its list and to know how many records
        // to read.
        s.writeInt(lista.size)
        for (x in lista) {
            // Optional fields get a presence flag through talvez; this order must match the reads
            // in lerCartoes field by field.
            s.texto(x.tipo); s.texto(x.id); s.texto(x.nome); s.talvez(x.capa); s.texto(x.ext)
            s.talvez(x.categoriaId); s.texto(x.busca); s.writeLong(x.adicionado)
            s.writeInt(x.arquivoDias); s.talvez(x.tmdb); s.talvez(x.epgId); s.texto(x.obra)
        }
    }

    private fun lerCartoes(s: DataInputStream): List<Cartao> {
        val n = s.readInt()
        val out = ArrayList<Cartao>(n)
        repeat(n) {
            val c = Cartao(
                tipo = s.readUTF(), id = s.readUTF(), nome = s.readUTF(),
                capa = s.lerTalvez(), ext = s.readUTF(), categoriaId = s.lerTalvez(),
                busca = s.readUTF(), adicionado = s.readLong(), arquivoDias = s.readInt(),
                tmdb = s.lerTalvez(), epgId = s.lerTalvez(),
            )
            // obra is stored last and read back into obraGuardada, not passed to the constructor.
            c.obraGuardada = s.readUTF()
            out += c
        }
        return out
    }

    private fun gravarCategorias(s: DataOutputStream, lista: List<Categoria>) {
        s.writeInt(lista.size)
        for (x in lista) { s.texto(x.id); s.texto(x.nome) }
    }

    private fun lerCategorias(s: DataInputStream): List<Categoria> {
        val n = s.readInt()
        return List(n) { Categoria(s.readUTF(), s.readUTF()) }
    }

    /**
     * writeUTF fails past 65535 encoded bytes; at most 8000 chars of up to 3 bytes each is 24000
     * bytes, well under that.
     */
    private fun DataOutputStream.texto(v: String) = writeUTF(if (v.length > 8000) v.take(8000) else v)

    private fun DataOutputStream.talvez(v: String?) {
        writeBoolean(v != null)
        if (v != null) texto(v)
    }

    /**
     * Mirrors talvez: a false flag gives null without reading any text.
     */
    private fun DataInputStream.lerTalvez(): String? = if (readBoolean()) readUTF() else null
}
