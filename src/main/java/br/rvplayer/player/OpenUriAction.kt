/*
 * Single-string function object passing each URL to Compose's UriHandler.openUri.
 */
package br.rvplayer.player

import androidx.compose.ui.platform.UriHandler

private class OpenUriAction(private val uriHandler: UriHandler) : (String) -> Unit {
    override fun invoke(url: String) {
        uriHandler.openUri(url)
    }
}
