package br.rvplayer.player

/**
 * Tenta trazer os perfis e devolve o resultado embalado, sem deixar a falha
 * escapar.
 */
private suspend fun tentarCarregarPerfis(): Result<List<Perfil>> = runCatching { Dados.perfis() }
