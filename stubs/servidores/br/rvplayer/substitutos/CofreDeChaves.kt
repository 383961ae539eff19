// Substituto do AndroidKeyStore (o cofre de chaves do Android, que o Robolectric não traz), para
// CifraDoKeystore: um provedor JCA chamado "AndroidKeyStore" cujo KeyGenerator AES, iniciado com um
// KeyGenParameterSpec, guarda a chave na memória pelo apelido do spec, e cujo KeyStore a devolve por
// esse apelido. A cifra mesma (AES/GCM) é a do Java. Substitutos.iniciarTodos() o instala.
package br.rvplayer.substitutos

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
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object CofreDeChaves {
    private const val NOME = "AndroidKeyStore"
    /**
     * Keys are held only in memory and vanish when the process ends, while Android's keystore
     * keeps them on the device.
     */
    private val chaves = ConcurrentHashMap<String, SecretKey>()

    /** Põe o provedor na lista do Java; um de outra carga das classes (outro teste) é trocado. */
    @Synchronized
    fun instalar() {
        val atual = Security.getProvider(NOME)
        if (atual is Provedor) return
        if (atual != null) Security.removeProvider(NOME)
        Security.addProvider(Provedor())
    }

    private class Provedor : Provider(NOME, "1.0", "substituto do AndroidKeyStore") {
        init {
            putService(Servico(this, "KeyStore", NOME) { Loja() })
            putService(Servico(this, "KeyGenerator", "AES") { Gerador() })
        }
    }

    private class Servico(p: Provider, tipo: String, algoritmo: String, val criar: () -> Any) :
        Provider.Service(p, tipo, algoritmo, Gerador::class.java.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = criar()
    }

    private class Gerador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Purposes, block modes, paddings and authentication rules in the spec are never
            // enforced here, while Android's keystore refuses uses outside them.
            spec = params as? KeyGenParameterSpec ?: throw IllegalArgumentException("KeyGenParameterSpec esperado")
        }

        override fun engineInit(random: SecureRandom?) = throw IllegalStateException("KeyGenParameterSpec esperado")

        override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("KeyGenParameterSpec esperado")

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("gerador não iniciado")
            // This is an ordinary Java key whose bytes can be read, unlike Android's keys, which
            // cannot be exported. A spec with no key size passes -1, which Java's generator
            // rejects, while Android uses 128 bits for AES.
            val chave = KeyGenerator.getInstance("AES").apply { init(s.keySize) }.generateKey()
            chaves[s.keystoreAlias] = chave
            return chave
        }
    }

    private class Loja : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetKey(alias: String, password: CharArray?): Key? = chaves[alias]
        override fun engineContainsAlias(alias: String) = chaves.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = chaves.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { chaves.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(chaves.keys.toList())
        override fun engineSize() = chaves.size
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("as chaves nascem no KeyGenerator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("as chaves nascem no KeyGenerator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("sem certificados")
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("a loja fica na memória")
    }
}
