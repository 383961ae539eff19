/*
 * Opens the archived programme when it has an archive and fim is between 1 and agora. Otherwise it
 * opens the channel, so fim 0 or a future fim falls back to the channel.
 */
package br.rvplayer.player

internal class AoVivoTvGuiaAbrirArquivoOuCanal(private val p: NoAr, private val agora: Long, private val acoes: AcoesTv, private val canal: Cartao) : () -> Unit {

    override fun invoke() {
        if (p.temArquivo && p.fim in 1..agora) acoes.abrirArquivo(canal, p)
        else acoes.abrirCanal(canal)
    }
}
