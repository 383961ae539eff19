package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Item da lista de resultados da busca; canais ao vivo têm capa mais larga. */
@Composable
private fun LazyItemScope.ItemCapaTv(itens: List<Cartao>, acoes: AcoesTv, conta: Conta, indice: Int) {
    val cartao = itens[indice]
    // The comparison is exact and case-sensitive. Only "live" gets the 170dp cover and the channel
    // actions.
    val ehLive = cartao.tipo == "live"
    // keyId adds the "busca:" prefix, so it is never the bare chave.
    CapaTv(
        cartao,
        largura = if (ehLive) 170.dp else 104.dp,
        onClick = { if (ehLive) acoes.abrirCanal(cartao) else acoes.abrirCartao(cartao) },
        onLongClick = { if (ehLive) acoes.detalharCanal(cartao) else acoes.menuRapido(cartao) },
        onPlay = { acoes.assistir(cartao) },
        onFocus = {},
        keyId = "busca:${cartao.chave}",
        emProgresso = true,
        conta = conta,
    )
}
