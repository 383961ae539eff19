package br.rvplayer.player

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * O cofre de chaves do Android (AndroidKeyStore, que o CifraDoKeystore usa) não existe no JVM dos
 * testes: este provedor o imita com chaves AES guardadas na memória.
 */
object ChaveiroDeTeste {
    private val chaves = ConcurrentHashMap<String, SecretKey>()

    fun instalar() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(Provedor())
    }

    private class Provedor : Provider("AndroidKeyStore", "1.0", "chaves em memória para os testes") {
        init {
            put("KeyStore.AndroidKeyStore", Cofre::class.java.name)
            put("KeyGenerator.AES", Gerador::class.java.name)
        }
    }

    class Gerador : KeyGeneratorSpi() {
        private var apelido = ""
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            apelido = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { chaves[apelido] = it }
    }

    class Cofre : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = chaves[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            chaves[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = Unit
        override fun engineDeleteEntry(alias: String) { chaves.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(chaves.keys)
        override fun engineContainsAlias(alias: String): Boolean = chaves.containsKey(alias)
        override fun engineSize(): Int = chaves.size
        override fun engineIsKeyEntry(alias: String): Boolean = chaves.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
