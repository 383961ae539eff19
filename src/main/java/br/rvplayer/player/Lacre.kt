package br.rvplayer.player

import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.TinkProtoKeysetFormat
import com.google.crypto.tink.hybrid.HybridConfig
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.Json

/**
 * Cifra híbrida (X25519 + HKDF + AES-GCM) da lista trocada no pareamento.
 *
 * "Lacrado" não é "assinado": quem tem a chave pública consegue cifrar, mas só
 * o dono da privada consegue ler.
 */
object Lacre {
    /**
     * Runs on first access to Lacre, so registration precedes any primitive use.
     */
    init {
        // Registra as primitivas híbridas do Tink.
        HybridConfig.register()
    }

    private val json = Json { ignoreUnknownKeys = true }
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private val de64 = Base64.getUrlDecoder()

    /**
     * Alfabeto sem os caracteres que se confundem (0/O, 1/I/L).
     */
    private const val ALFABETO = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
    private const val MODELO = "DHKEM_X25519_HKDF_SHA256_HKDF_SHA256_AES_128_GCM"

    class ParDeChaves internal constructor(private val privado: KeysetHandle) {
        /** Parte pública do par, em Base64 URL sem padding. */
        val publica: String =
            b64.encodeToString(TinkProtoKeysetFormat.serializeKeysetWithoutSecret(privado.publicKeysetHandle))

        fun abrir(pacote: String, contexto: String): ByteArray {
            val cifrador = privado.getPrimitive(HybridDecrypt::class.java)
            // The context must match the one used to seal exactly; otherwise Tink throws instead
            // of returning bytes.
            return cifrador.decrypt(de64.decode(pacote), contexto.toByteArray())
        }

        /**
         * The pairing code enters as context, so a package sealed under another code fails to
         * open.
         */
        fun abrirLista(pacote: String, codigo: String): ListaRecebida =
            json.decodeFromString(String(abrir(pacote, contextoDoCodigo(codigo))))

        /**
         * Fixed text keeps key material out of logs and string output.
         */
        override fun toString(): String = "ParDeChaves"
    }

    fun novoPar(): ParDeChaves =
        ParDeChaves(KeysetHandle.generateNew(KeyTemplates.get(MODELO)))

    fun lacrar(publica: String, claro: ByteArray, contexto: String): String {
        val pacote = TinkProtoKeysetFormat.parseKeysetWithoutSecret(de64.decode(publica))
        return b64.encodeToString(pacote.getPrimitive(HybridEncrypt::class.java).encrypt(claro, contexto.toByteArray()))
    }

    /**
     * Lacra a lista usando o código de pareamento como contexto.
     */
    fun lacrarLista(publica: String, codigo: String, lista: ListaRecebida): String {
        val claro = json.encodeToString(ListaRecebida.serializer(), lista).toByteArray()
        return lacrar(publica, claro, contextoDoCodigo(codigo))
    }

    /**
     * Quatro caracteres do ALFABETO tirados do SHA-256 da chave pública.
     */
    fun impressao(publica: String): String {
        // Hashes the Base64 text as given, not the decoded keyset, so both sides must hash the
        // same encoding.
        val digesto = MessageDigest.getInstance("SHA-256").digest(publica.toByteArray())
        // Each of the first four digest bytes is read unsigned (0–255) and reduced mod 31, the
        // ALFABETO length.
        return (0 until 4).map { ALFABETO[(digesto[it].toInt() and 0xff) % ALFABETO.length] }.joinToString("")
    }

    internal fun contextoDoCodigo(codigo: String) = "rvplayer:pareamento:$codigo"
}
