package br.rvplayer.player

/** O que acontece quando se age sobre um cartão da TV, entregue de uma vez. */
class AcoesTv(
    val abrirCartao: (Cartao) -> Unit,
    val assistir: (Cartao) -> Unit,
    val retomar: (ItemHistorico) -> Unit,
    val menuContinuar: (ItemHistorico) -> Unit,
    val menuRapido: (Cartao) -> Unit,
    val salvarEmLista: (Cartao) -> Unit,
    val abrirCanal: (Cartao) -> Unit,
    val detalharCanal: (Cartao) -> Unit,
    val escolhaPorMim: () -> Unit,
    val entrarEmSala: () -> Unit,
    val abrirArquivo: (Cartao, NoAr) -> Unit = { _, _ -> }
) {
    /** Assistir um canal da TV ao vivo é abri-lo. */
    fun assistirCanal(canal: Cartao) = abrirCanal(canal)
}
