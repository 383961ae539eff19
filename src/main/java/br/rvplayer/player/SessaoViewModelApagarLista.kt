package br.rvplayer.player

/** Apaga a lista; desfaz e avisa se não deu. */
suspend fun SessaoViewModel.apagarLista(
    listaId: String,
    nome: String?,
    antes: List<ListaComItens>,
) {
    val resultado = runCatching { Dados.apagarLista(listaId) }
    if (resultado.isSuccess) {
        // A null name gives empty quotes in the message.
        avisos.sucesso("""Lista "${nome.orEmpty()}" apagada""".trim())
    }
    if (resultado.isFailure) {
        // The caller's snapshot is put back.
        listas = antes
        avisos.erro("Não consegui apagar a lista")
    }
}
