package br.rvplayer.player

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Senha (PIN) do cadeado. Nunca guardamos o PIN em claro: salvamos o hash do PIN
 * com sal aleatório.
 */
object CadeadoDePin {
    const val DIGITOS = 4

    /** Gera um novo "sal" aleatório, junto do hash. Formato guardado: "hash:sal". */
    fun guardar(pin: String): String {
        // 16 random bytes give 32 hex characters. Hex never contains ':', so confere always splits
        // a stored value into exactly two parts.
        val sal = ByteArray(16).also { SecureRandom().nextBytes(it) }.toHex()
        return hash(pin, sal) + ":" + sal
    }

    /** O PIN digitado bate com o que está guardado? */
    fun confere(pin: String, guardado: String?): Boolean {
        if (guardado == null) return false
        val partes = guardado.split(":")
        // A null or malformed stored value counts as a wrong PIN instead of throwing.
        if (partes.size != 2) return false
        val (hashGuardado, sal) = partes
        // Comparação em tempo constante, para o tempo da resposta não vazar pistas.
        return MessageDigest.isEqual(hashGuardado.toByteArray(), hash(pin, sal).toByteArray())
    }

    private fun hash(pin: String, sal: String): String {
        val entrada = "$sal:$pin".toByteArray()
        return MessageDigest.getInstance("SHA-256").digest(entrada).toHex()
    }

    private fun ByteArray.toHex(): String =
        joinToString("") { "%02x".format(it) }
}
