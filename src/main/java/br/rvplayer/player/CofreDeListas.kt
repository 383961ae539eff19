package br.rvplayer.player

import android.content.Context
import java.util.Base64
import kotlinx.serialization.json.Json

/**
 * A lista de cada perfil, guardada no [Armazem] como JSON cifrado pela [Cifra]
 * e codificado em base64.
 */
internal class CofreDeListas(private val armazem: Armazem, private val cifra: Cifra) {

    /** Nula quando não há lista guardada ou quando ela não abre/não se lê. */
    fun ler(perfilId: String): ListaDoPerfil? =
        armazem.ler(CHAVE + perfilId)?.let {
            // Any failure (bad base64, wrong key, altered data or bad JSON) gives null instead of
            // throwing.
            runCatching {
                json.decodeFromString(
                    ListaDoPerfil.serializer(),
                    cifra.decifrar(Base64.getDecoder().decode(it)).toString(Charsets.UTF_8),
                )
            }.getOrNull()
        }

    fun guardar(perfilId: String, lista: ListaDoPerfil) {
        armazem.gravar(
            CHAVE + perfilId,
            Base64.getEncoder().encodeToString(cifra.cifrar(json.encodeToString(ListaDoPerfil.serializer(), lista).toByteArray(Charsets.UTF_8))),
        )
    }

    fun apagar(perfilId: String) {
        armazem.apagar(CHAVE + perfilId)
    }

    /** Apaga as listas de todos os perfis deste aparelho. */
    fun apagarTudo() {
        // Removes only keys with the lista: prefix. Other entries in the same store stay.
        armazem.chaves().filter { it.startsWith(CHAVE) }.forEach(armazem::apagar)
    }

    companion object {
        private const val CHAVE = "lista:"
        /**
         * Unknown fields in stored JSON are skipped, so the read still succeeds.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun doAparelho(ctx: Context): CofreDeListas =
            CofreDeListas(ArmazemDePreferencias(ctx, "cofre_de_listas"), CifraDoKeystore("rvplayer.listas"))
    }
}
