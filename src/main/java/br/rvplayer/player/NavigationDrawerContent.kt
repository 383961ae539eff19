/*
 * Draws the TV navigation drawer as a focus-grouped column with one item per option; each item's
 * icon, label weight and selected mark depend on the current tab and on whether search is active.
 * When focus enters the column, it is redirected to the current destination's item through the
 * FocusRequester stored per option key in itensDoMenu, a map this code fills on first composition.
 * A click runs escolherOpcao, which opens a room, starts search or switches tab, and in the last
 * two cases flags entry into the content and bumps a request counter.
 */
package br.rvplayer.player

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.NavigationDrawerItem
import androidx.tv.material3.NavigationDrawerScope

/**
 * The MutableState arguments are shared with the caller: focus events write menuComFoco and
 * noMenu, and clicks write buscando, entrarNoConteudo and pedidosDeEntrada.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
internal fun NavigationDrawerScope.NavigationDrawerContent(
    menu: FocusRequester,
    noMenu: MutableState<Boolean>,
    itensDoMenu: MutableMap<String, FocusRequester>,
    destinoAtual: String,
    menuComFoco: MutableState<Boolean>,
    opcoes: List<OpcaoTv>,
    aba: Aba,
    acoes: AcoesTv,
    buscando: MutableState<Boolean>,
    aoEscolherAba: (Aba) -> Unit,
    entrarNoConteudo: MutableState<Boolean>,
    pedidosDeEntrada: MutableIntState,
    premium: Boolean,
) {
    val modifier: Modifier = Modifier.fillMaxHeight()
    val dp = 18.dp
    val menuModifier = modifier
            .padding(vertical = dp, horizontal = 10.dp)
            .focusRequester(menu)
    // menuComFoco follows hasFocus both ways, while this callback only ever sets noMenu to true;
    // the callback is recreated only when noMenu is a different state object.
    val aoMudarFoco = remember(noMenu) {
        { estado: androidx.compose.ui.focus.FocusState ->
                menuComFoco.value = estado.hasFocus
                if (estado.hasFocus) {
                    noMenu.value = true
                }
            }
    }
    // Because focusGroup makes the column a single focus unit, moving into it triggers onEnter; if
    // no requester is stored for destinoAtual, no redirection happens.
    val grupo = menuModifier.onFocusChanged(aoMudarFoco)
        .focusProperties {
                // Entering the menu moves focus to the item of the current destination
                onEnter = {
                    itensDoMenu[destinoAtual]?.let {
                        it.tentarFoco()
                    }
                }
            }
        .focusGroup()
    val verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically)
    Column(grupo, verticalArrangement, Alignment.Start) {
        for (opcao in opcoes) {
            // The search item is selected while searching, a tab item only when not searching
            val selecionado = if (opcao.chave == "busca") {
                buscando.value
            } else {
                !buscando.value && opcao.aba == aba
            }
            val chave = opcao.chave
            // getOrPut creates a requester the first time a key is seen and returns that same one
            // afterwards, so the onEnter lookup finds the requester that is actually attached to
            // the item.
            val requester = itensDoMenu.getOrPut(chave) { FocusRequester() }
            // entrarNoConteudo and pedidosDeEntrada are not remember keys, so the handler keeps
            // the objects it captured when it was last built.
            val aoClicar = remember(opcao, acoes, buscando, aoEscolherAba) {
                {
                    escolherOpcao(opcao, acoes, aoEscolherAba, buscando, entrarNoConteudo, pedidosDeEntrada)
                }
            }
            NavigationDrawerItem(
                selecionado,
                aoClicar,
                { MenuItemLeading(opcao, selecionado, premium) },
                Modifier.focusRequester(requester),
            ) { MenuItemContent(opcao, selecionado) }
        }
    }
}

/** O ícone da opção; com o plano pago, o Perfil leva a estrela. */
@Composable
private fun MenuItemLeading(opcao: OpcaoTv, selecionado: Boolean, premium: Boolean) {
    // Selected items use the accent colour, and other items inherit the drawer item's content
    // colour.
    val cor = if (selecionado) Cores.acento else LocalContentColor.current
    val icone = Modifier.size(20.dp)
    when (opcao.aba) {
        Aba.INICIO -> IconeInicio(icone, cor)
        Aba.AO_VIVO -> IconeAoVivo(icone, cor)
        Aba.FILMES -> IconeFilme(icone, cor)
        Aba.SERIES -> IconeSerie(icone, cor)
        Aba.SUA_LISTA -> IconeBandeira(icone, cor, preenchido = selecionado)
        Aba.PERFIL -> if (premium) IconeEstrela(icone, Cores.alinhando, true) else IconePerfil(icone, cor)
        // An option without a tab is the search entry when its key is "busca"; every other key
        // shows the room icon.
        null -> if (opcao.chave == "busca") IconeLupa(icone, cor) else IconeSala(icone, cor)
    }
}

/** O rótulo da opção, que a gaveta só mostra aberta. */
@Composable
private fun MenuItemContent(opcao: OpcaoTv, selecionado: Boolean) {
    // Color.Unspecified lets Text fall back to the drawer item's content colour, so this style
    // sets only size and weight.
    Text(
        opcao.rotulo,
        style = Tipo.corpo.copy(
            color = Color.Unspecified,
            fontSize = 16.sp,
            fontWeight = if (selecionado) FontWeight.SemiBold else FontWeight.Normal,
        ),
        maxLines = 1,
    )
}

private fun entrar(
    entrarNoConteudo: MutableState<Boolean>,
    pedidosDeEntrada: MutableIntState,
) {
    // The counter rises on every call, even when the flag is already true; two presses in a row
    // take it from 0 to 2, so each request stays distinguishable.
    entrarNoConteudo.value = true
    pedidosDeEntrada.intValue = pedidosDeEntrada.intValue + 1
}

private fun escolherOpcao(
    opcao: OpcaoTv,
    acoes: AcoesTv,
    aoEscolherAba: (Aba) -> Unit,
    buscando: MutableState<Boolean>,
    entrarNoConteudo: MutableState<Boolean>,
    pedidosDeEntrada: MutableIntState,
) {
    // The room option only calls entrarEmSala and leaves both the search state and the content
    // entry unchanged.
    if (opcao.chave == "sala") {
        acoes.entrarEmSala()
    } else if (opcao.chave == "busca") {
        buscando.value = true
        entrar(entrarNoConteudo, pedidosDeEntrada)
    } else {
        // Search is cleared before the tab is reported, so the selected mark moves from the search
        // item to that tab; an option with no tab and any other key does nothing.
        opcao.aba?.let {
            buscando.value = false
            aoEscolherAba(it)
            entrar(entrarNoConteudo, pedidosDeEntrada)
        }
    }
}
