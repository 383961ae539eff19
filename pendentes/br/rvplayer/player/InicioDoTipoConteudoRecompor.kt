/*
 * Holds every argument of one call to inicioDoTipoConteudo so the call can be repeated later with
 * a new Composer. The twelve captured values and the three integer marks are stored at
 * construction and forwarded unchanged on each invoke.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

/** Recompõe o Início de um tipo: repassa as capturas, as marcas de
 *  alteração e o compositor a [inicioDoTipoConteudo]. */
internal class InicioDoTipoConteudoRecompor(
    private val aba: Aba,
    private val sessao: SessaoViewModel,
    private val catalogo: EstadoCatalogo,
    private val categoriasDaAba: List<Selecao>,
    private val maisAssistidos: List<Selecao>,
    private val bordaHorizontal: androidx.compose.ui.unit.Dp,
    private val espacamentoFaixas: androidx.compose.ui.unit.Dp,
    private val aoAbrirCartao: (Cartao) -> Unit,
    private val aoRetomar: (ItemHistorico) -> Unit,
    private val aoAbrirMenuDoContinuar: (ItemHistorico) -> Unit,
    private val aoVerTodas: (Aba) -> Unit,
    private val aoAtualizar: (() -> Unit)?,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$default`: Int,
) : Function2<Composer?, Int?, Unit> {
    /**
     * p1 and p2 are the only inputs that change between calls, and they are appended after the
     * stored marks.
     */
    override fun invoke(p1: Composer?, p2: Int?): Unit {
        // Argument order must match inicioDoTipoConteudo exactly, because neighbours share types
        // and a swap would still compile: two ItemHistorico callbacks, two Dp values and three Int
        // marks.
        inicioDoTipoConteudo(
            aba,
            sessao,
            catalogo,
            categoriasDaAba,
            maisAssistidos,
            bordaHorizontal,
            espacamentoFaixas,
            aoAbrirCartao,
            aoRetomar,
            aoAbrirMenuDoContinuar,
            aoVerTodas,
            aoAtualizar,
            ((`$changed`)),
            ((`$changed1`)),
            ((`$default`)),
            p1,
            p2,
        )
    }
}
