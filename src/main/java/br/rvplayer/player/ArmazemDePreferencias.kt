/*
 * Keeps strings by key in a private SharedPreferences file named by arquivo, one key per call.
 */
package br.rvplayer.player

import android.content.Context
import android.content.SharedPreferences

/** Versão com SharedPreferences comum. */
internal class ArmazemDePreferencias(ctx: Context, arquivo: String) : Armazem {
    private val prefs: SharedPreferences = ctx.getSharedPreferences(arquivo, Context.MODE_PRIVATE)
    override fun ler(chave: String): String? = prefs.getString(chave, null)
    override fun gravar(chave: String, valor: String) {
        // apply saves asynchronously, so gravar and apagar return before the change reaches disk.
        prefs.edit().putString(chave, valor).apply()
    }
    override fun apagar(chave: String) {
        prefs.edit().remove(chave).apply()
    }
    /**
     * Returns every key in the file, whatever type of value it holds.
     */
    override fun chaves(): Set<String> = prefs.all.keys
}
