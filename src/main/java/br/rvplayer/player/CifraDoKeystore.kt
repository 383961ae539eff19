/*
 * Encrypts and decrypts byte arrays with AES-GCM under a 256-bit key held in the Android keystore
 * under the given alias. Each call looks the key up again and creates it on first use, so the two
 * methods share only that stored key. Encryption lets the cipher choose a fresh IV and puts it in
 * front of the output. Decryption reads those first 12 bytes back as the IV and expects a 128-bit
 * tag.
 */
package br.rvplayer.player

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Cifra pelo keystore: AES-GCM com a chave dentro do cofre do Android.
 * O resultado é o IV seguido do texto cifrado.
 */
class CifraDoKeystore(private val apelido: String) : Cifra {

    private fun chave(): SecretKey {
        // Passing null to load opens the Android keystore, which needs no stream or password.
        val cofre = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        (cofre.getKey(apelido, null) as? SecretKey)?.let { return it }

        val gerador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        gerador.init(
            KeyGenParameterSpec.Builder(apelido, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return gerador.generateKey()
    }

    override fun cifrar(claro: ByteArray): ByteArray {
        val cifrador = Cipher.getInstance(TRANSFORMACAO)
        cifrador.init(Cipher.ENCRYPT_MODE, chave())
        val bobina = cifrador.iv // 12 bytes
        return bobina + cifrador.doFinal(claro)
    }

    override fun decifrar(lacrado: ByteArray): ByteArray {
        // Input shorter than TAMANHO_IV makes copyOfRange throw before any decryption.
        val bobina = lacrado.copyOfRange(0, TAMANHO_IV)
        val decifrador = Cipher.getInstance(TRANSFORMACAO)
        decifrador.init(Cipher.DECRYPT_MODE, chave(), GCMParameterSpec(128, bobina))
        return decifrador.doFinal(lacrado, TAMANHO_IV, lacrado.size - TAMANHO_IV)
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMACAO = "AES/GCM/NoPadding"
        const val TAMANHO_IV = 12 // o padrão do GCM
    }
}
