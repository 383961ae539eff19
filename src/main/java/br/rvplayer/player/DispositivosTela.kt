package br.rvplayer.player

import androidx.compose.runtime.Composable

/** Página Dispositivos: os aparelhos do cliente da sessão, com o limite de
 *  aparelhos e a liberação na TV. */
@Composable
fun DispositivosTela(
    sessao: SessaoViewModel,
    aoLiberarNaTv: (PedidoDeLiberacao) -> Unit,
) {
    // The page gets only the client id and device limit, never the whole session.
    PaginaDispositivos(
        clienteId = sessao.clienteId,
        aoLiberarComCodigo = aoLiberarNaTv,
        limiteDeDispositivos = sessao.limiteDeAparelhos,
    )
}
