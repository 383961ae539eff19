package br.rvplayer.player

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Lacre das mensagens de uma sala (AES-GCM).
 *
 * O pacote é o IV seguido do texto cifrado, em Base64 URL sem preenchimento.
 */
object LacreDaSala {

    // IV de 12 bytes é o recomendado para GCM.
    private const val IV = 12

    // Amarra o pacote ao seu contexto (AAD).
    private val CONTEXTO = "rvplayer:sala".toByteArray(Charsets.UTF_8)

    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private val de64 = Base64.getUrlDecoder()

    /** Cria a cifra AES-GCM com o IV dado e o contexto como AAD. */
    private fun cifra(modo: Int, chave: ChaveDaSala, iv: ByteArray): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The decoded key must be 16, 24 or 32 bytes. Otherwise init throws, which surfaces in
            // lacrar and gives null in abrir.
            init(modo, SecretKeySpec(de64.decode(chave.texto), "AES"),
                GCMParameterSpec(128, iv))
            updateAAD(CONTEXTO)
        }

    fun lacrar(chave: ChaveDaSala, claro: String): String {
        // A fresh random IV for every message, because reusing an IV with the same key under GCM
        // exposes the plaintext.
        val iv = ByteArray(IV).also { SecureRandom().nextBytes(it) }
        val cifrado = cifra(Cipher.ENCRYPT_MODE, chave, iv)
            .doFinal(claro.toByteArray(Charsets.UTF_8))

        // The packet is 12 IV bytes, the ciphertext and a 16-byte tag. A 5-byte text gives 33
        // bytes, which is 44 Base64 characters.
        return b64.encodeToString(iv + cifrado)
    }

    /**
     * Abre o pacote, ou `null` se a chave ou o pacote faltam, ou se o pacote não
     * decifra (chave errada, pacote adulterado ou malformado).
     */
    fun abrir(chave: ChaveDaSala?, pacote: String?): String? {
        if (chave == null || pacote.isNullOrEmpty()) return null
        return runCatching {
            val tudo = de64.decode(pacote)
            // A packet shorter than 12 bytes, or one with a bad tag, throws here and comes back as
            // null.
            val claro = cifra(Cipher.DECRYPT_MODE, chave, tudo.copyOfRange(0, IV))
                .doFinal(tudo, IV, tudo.size - IV)
            String(claro, Charsets.UTF_8)
        }.getOrNull()
    }

    /**
     * A chave da voz, derivada da chave da sala por HMAC-SHA256, em dois passos à
     * maneira do HKDF, para que as duas não compartilhem a mesma chave bruta.
     */
    fun chaveDaVoz(chave: ChaveDaSala): String {
        fun hmac(k: ByteArray, d: ByteArray) = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(k, "HmacSHA256"))
            doFinal(d)
        }
        val prk = hmac(ByteArray(32), de64.decode(chave.texto)) // HKDF-Extract
        // The appended 0x01 is the first HKDF-Expand block. One block gives the 32-byte voice key.
        return b64.encodeToString(hmac(prk, "rvplayer:voz".toByteArray(Charsets.UTF_8) + 0x01.toByte()))
    }

    fun lacrarJson(chave: ChaveDaSala, j: JSONObject) = lacrar(chave, j.toString())

    fun abrirJson(chave: ChaveDaSala?, pacote: String?): JSONObject? =
        abrir(chave, pacote)?.let { runCatching { JSONObject(it) }.getOrNull() }
}
