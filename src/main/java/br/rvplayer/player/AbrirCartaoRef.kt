package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Referência à abertura de um cartão em AppPronto, com o estado que ela lê e altera. */
internal fun AbrirCartaoRef(
    nomeSerieAtual: MutableState<String?>,
    episodiosDaSerie: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    sync: SyncClient,
    conta: Conta,
    sessao: SessaoViewModel,
    naSala: Boolean,
    tela: MutableState<Tela>,
    escopo: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>,
    estado: State<EstadoSala>,
    filmeAberto: MutableState<Filme?>,
    serieAberta: MutableState<Serie?>,
    acaoAposPin: MutableState<(() -> Unit)?>
): (Cartao) -> Unit = { cartao ->
    abrirCartao(
        serieAberta = nomeSerieAtual, episodios = episodiosDaSerie,
        player = player, client = sync, conta = conta, sessao = sessao,
        naSala = naSala, tela = tela, scope = escopo, telaOcupada = telaOcupada,
        aposTelaLivre = aposTelaLivre, esperandoTela = esperandoTela,
        estadoSala = estado, fichaFilme = filmeAberto, fichaSerie = serieAberta,
        pinPendente = acaoAposPin, cartao = cartao
    )
}
