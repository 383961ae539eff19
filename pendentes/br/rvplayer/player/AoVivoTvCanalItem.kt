/*
 * Draws one live channel row of a lazy list. It reads the channel's on-air data from the EPG cache
 * and hands LinhaTv three things: a focus-tracking modifier, the open and long-press actions, and
 * the channel content built from numeros and sessao.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

@Composable
private fun LazyItemScope.AoVivoTvCanalItem(
    index: Int,
    items: List<Cartao>,
    cacheEpg: CacheDeEpg,
    conta: Conta?,
    primeiroCanal: FocusRequester,
    voltaDoGuia: FocusRequester,
    acoes: AcoesTv,
    focado: MutableState<String?>,
    canalDaVolta: MutableState<String?>,
    numeros: Map<String, Int>,
    sessao: SessaoViewModel
) {
    val cartao = items[index]
    val ar = cacheEpg.lembrarNoAr(conta, cartao.id)
    // The first row gets primeiroCanal, and the row whose chave equals canalDaVolta gets
    // voltaDoGuia, so those requesters can move focus onto them. The remember keys rebuild the
    // action objects only when acoes or cartao change.
    LinhaTv(
        modifier = Modifier
            .memoriaDeFocoTv("vivo:${cartao.chave}", remember(cartao) { AoVivoTvFocar(cartao, focado) })
            .then(if (index == 0) Modifier.focusRequester(primeiroCanal) else Modifier)
            .then(if (cartao.chave == canalDaVolta.value) Modifier.focusRequester(voltaDoGuia) else Modifier),
        aoAbrir = remember(acoes, cartao) { AoVivoTvAcaoCanal(acoes, cartao) },
        aoLongClicar = remember(acoes, cartao) { AoVivoTvAcaoSecundaria(acoes, cartao) }
    ) {
        AoVivoTvConteudoCanal(numeros, cartao, ar, sessao)
    }
}
