package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Guarda o canal que está tocando e o anterior a ele.
 *
 * Não grava em lugar nenhum: vive só na memória.
 */
object HistoricoDeCanais {
  // Estado observável pelo Compose.
  var atual by mutableStateOf<String?>(null); private set
  var anterior by mutableStateOf<String?>(null); private set

  fun tocando(chave: String?) {
    // Re-selecting the current channel or passing null leaves anterior untouched, so it never
    // equals atual.
    if (chave == null || chave == atual) return
    anterior = atual
    atual = chave
  }
}
