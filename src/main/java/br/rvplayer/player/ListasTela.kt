package br.rvplayer.player

import androidx.compose.runtime.Composable

/** Página Listas: mostra as listas da sessão e permite criar, renomear e
 *  apagar listas. */
@Composable
fun ListasTela(sessao: SessaoViewModel) {
    val listas = sessao.listas

    // Only creation reports completion, through aoTerminar; renaming and deleting give the page no
    // completion callback.
    PaginaListas(
        listas = listas,
        aoCriar = { nome, aoTerminar -> sessao.criarLista(nome, onSucesso = aoTerminar) },
        aoRenomear = { id, nome -> sessao.renomearLista(id, nome) },
        aoApagar = { id -> sessao.apagarLista(id) },
    )
}
