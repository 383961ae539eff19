package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

/**
 * O conteúdo de uma aba na TV: o início, a TV ao vivo, filmes ou séries, a sua lista ou o perfil.
 * Os estados recebidos servem ao perfil (sala, limpeza do histórico, liberar na TV, folhas).
 */
@Composable
fun ConteudoDaTv(
    sessao: SessaoViewModel,
    catalogo: EstadoCatalogo,
    conta: Conta,
    acoesTv: AcoesTv,
    cacheEpg: CacheDeEpg,
    naSala: Boolean,
    estado: State<EstadoSala>,
    sync: SyncClient,
    tela: MutableState<Tela>,
    confirmarLimpeza: MutableState<Boolean>,
    liberarNaTv: MutableState<PedidoDeLiberacao?>,
    folhaNoConteudo: MutableState<Boolean>,
    aba: Aba,
) {
    when (aba) {
        Aba.INICIO -> InicioTv(sessao, catalogo, conta, acoesTv)
        Aba.AO_VIVO -> AoVivoTv(sessao, catalogo, conta, cacheEpg, acoesTv)
        Aba.FILMES, Aba.SERIES -> CatalogoTv(aba, sessao, catalogo, conta, acoesTv)
        Aba.SUA_LISTA -> SuaListaTv(sessao, catalogo, conta, acoesTv)
        Aba.PERFIL -> TelaPerfil(
            sessao, estado.value, naSala, 16.dp,
            { tela.value = Tela.ENTRAR },
            { tela.value = Tela.PLAYER },
            {
                // Only the owner closes the room for everyone before leaving it
                if (estado.value.dono) sync.fecharSala()
                sairDaSala(sync, tela)
            },
            { confirmarLimpeza.value = true },
            { liberarNaTv.value = it },
            { folhaNoConteudo.value = it },
            catalogo.categoriasDoPainel,
        )
    }
}
