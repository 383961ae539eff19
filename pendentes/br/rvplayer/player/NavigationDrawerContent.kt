package br.rvplayer.player

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.NavigationDrawerItem
import androidx.tv.material3.NavigationDrawerScope

/**
 * Drawer content for the TV navigation drawer: one column of menu items whose focus entry,
 * selection and click handling are driven by shared state objects.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
internal class NavigationDrawerContent(
    private val menu: FocusRequester,
    private val noMenu: MutableState<Boolean>,
    private val itensDoMenu: MutableMap<String, FocusRequester>,
    private val destinoAtual: String,
    private val menuComFoco: MutableState<Boolean>,
    private val opcoes: List<OpcaoTv>,
    private val aba: Aba,
    private val acoes: AcoesTv,
    private val buscando: MutableState<Boolean>,
    private val aoEscolherAba: (Aba) -> Unit,
    private val entrarNoConteudo: MutableState<Boolean>,
    private val pedidosDeEntrada: MutableIntState,
    private val premium: Boolean,
) : Function4<NavigationDrawerScope, DrawerValue, Composer, Int, Unit> {
    override fun invoke(
        scope: NavigationDrawerScope,
        valor: DrawerValue,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -155999043,
                changed,
                -1,
                "br.rvplayer.player.AppTv.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppTv.kt:205)",
            )
        }
        val modifier: Modifier = Modifier.fillMaxHeight()
        val dp = 18.dp
        val menuModifier = modifier
                .padding(vertical = dp, horizontal = 10.dp)
                .focusRequester(this.menu)
        composer.startReplaceGroup(2087992533)
        // The focus callback is rebuilt only when the noMenu state object itself is replaced, not
        // when its value changes.
        val mudouNoMenu = composer.changed(this.noMenu)
        val menuComFoco = this.menuComFoco
        val noMenu = this.noMenu
        var aoMudarFoco = composer.rememberedValue()
        if (mudouNoMenu || aoMudarFoco === Composer.Empty) {
            aoMudarFoco = { estado: FocusState ->
                    menuComFoco.value = estado.hasFocus
                    if (estado.hasFocus) {
                        // Gaining focus sets noMenu to true, but losing focus never sets it back
                        // to false here. Only menuComFoco follows focus both ways.
                        noMenu.value = true
                    }
                }
            composer.updateRememberedValue(aoMudarFoco)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(2088006386)
        // The entry rule captures itensDoMenu and destinoAtual, so it must be rebuilt when either
        // changes. Otherwise focus would enter on the item of a stale destination.
        val mudouDestino = composer.changedInstance(this.itensDoMenu) or composer.changed(this.destinoAtual)
        val itensDoMenu = this.itensDoMenu
        val destinoAtual = this.destinoAtual
        var propriedadesDeFoco = composer.rememberedValue()
        if (mudouDestino || propriedadesDeFoco === Composer.Empty) {
            propriedadesDeFoco = { propriedades: FocusProperties ->
                    // Entering the menu moves focus to the item of the current destination
                    propriedades.onEnter = {
                        itensDoMenu[destinoAtual]?.let {
                            tentarFoco(it)
                        }
                    }
                }
            composer.updateRememberedValue(propriedadesDeFoco)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        val grupo = menuModifier.onFocusChanged(aoMudarFoco as (FocusState) -> Unit)
            .focusProperties(propriedadesDeFoco as FocusProperties.() -> Unit)
            .focusGroup()
        val verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically)
        sourceInformationMarkerStart(composer, -483455358, "CC(Column)P(2,3,1)87@4442L61,88@4508L133:Column.kt#2w3rfo")
        val policy: MeasurePolicy = columnMeasurePolicy(verticalArrangement, Alignment.Start, composer, 6)
        sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh")
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materializeModifier(grupo)
        val constructor = ComposeUiNode.Constructor
        sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp")
        // The layout node can only be built under a compatible applier. invalidApplier throws
        // otherwise.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        composer.startReusableNode()
        // A new node is created only on first insertion. Later recompositions reuse the existing
        // node and only update the values set below.
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(policy, ComposeUiNode.SetMeasurePolicy)
        updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        updater.set(materialized, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(composer, -384672921, "C89@4556L9:Column.kt#2w3rfo")
        composer.startReplaceGroup(1760427921)
        for (opcao in opcoes) {
            // The search item is selected while searching, a tab item only when not searching
            val selecionado = if (opcao.chave == "busca") {
                buscando.value
            } else {
                !buscando.value && opcao.aba == aba
            }
            val chave = opcao.chave
            // getOrPut keeps one FocusRequester per key across recompositions, and the drawer's
            // onEnter looks up the same one. Options sharing a key also share a requester.
            val requester = itensDoMenu.getOrPut(chave) { FocusRequester() }
            composer.startReplaceGroup(-682967238)
            // The click handler is rebuilt only when one of these inputs changes.
            val mudouOpcao = composer.changed(opcao) or composer.changed(acoes) or
                composer.changed(buscando) or composer.changed(aoEscolherAba)
            var aoClicar = composer.rememberedValue()
            if (mudouOpcao || aoClicar === Composer.Empty) {
                val acoes = this.acoes
                val aoEscolherAba = this.aoEscolherAba
                val buscando = this.buscando
                val entrarNoConteudo = this.entrarNoConteudo
                val pedidosDeEntrada = this.pedidosDeEntrada
                aoClicar = {
                    escolherOpcao(opcao, acoes, aoEscolherAba, buscando, entrarNoConteudo, pedidosDeEntrada)
                }
                composer.updateRememberedValue(aoClicar)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            scope.NavigationDrawerItem(
                selecionado,
                aoClicar as () -> Unit,
                rememberComposableLambda(1758090053, true, MenuItemLeading(opcao, selecionado, premium), composer, 54),
                Modifier.focusRequester(requester),
                false,
                null,
                null,
                null,
                0.dp,
                null,
                null,
                null,
                null,
                null,
                null,
                rememberComposableLambda(-1007341397, true, MenuItemContent(opcao, selecionado), composer, 54),
                composer,
                changed and 0xe or 0xc00,
                1572864,
                32752,
            )
        }
        composer.endReplaceGroup()
        sourceInformationMarkerEnd(composer)
        // Closes the column node. The marker calls that follow end the source-information sections
        // in reverse order of their start.
        composer.endNode()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    companion object {
        private fun entrar(
            entrarNoConteudo: MutableState<Boolean>,
            pedidosDeEntrada: MutableIntState,
        ) {
            // The counter is incremented even when entrarNoConteudo is already true. Each request
            // then gets a distinct value, for example 3 becomes 4, so repeated choices of the same
            // option can still be observed.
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
            // "sala" only calls entrarEmSala. It neither changes buscando nor requests entry into
            // the content.
            if (opcao.chave == "sala") {
                acoes.entrarEmSala()
            } else if (opcao.chave == "busca") {
                buscando.value = true
                entrar(entrarNoConteudo, pedidosDeEntrada)
            } else {
                // An option with no aba whose key is neither "sala" nor "busca" does nothing when
                // clicked.
                opcao.aba?.let {
                    // Search is cleared before the tab is chosen, so the selection rule above
                    // marks the new tab and not the search item.
                    buscando.value = false
                    aoEscolherAba(it)
                    entrar(entrarNoConteudo, pedidosDeEntrada)
                }
            }
        }
    }
}
