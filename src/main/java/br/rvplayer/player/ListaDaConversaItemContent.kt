/*
 * Adds one lazy-list item per message, each rendered as a bubble.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

/** Um balão por mensagem da conversa. */
internal fun LazyListScope.itensDaConversa(mensagens: List<MensagemDoChat>, focavel: Boolean) {
    // All bubbles share the same focavel flag; an empty list adds nothing.
    items(mensagens) { mensagem ->
        BalaoDaConversa(mensagem, focavel)
    }
}
