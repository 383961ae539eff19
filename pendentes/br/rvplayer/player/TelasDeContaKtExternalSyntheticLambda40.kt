/*
 * Stores every argument of one montarFormulario call, including the integers changed, changed1 and
 * defaults, and repeats that call each time it is invoked with a Composer. The form can then be
 * composed again with exactly the same inputs.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class TelasDeContaKtExternalSyntheticLambda40(
    val tamanho: List<Channel>,
    val bloqueado: Boolean,
    val titulo: String,
    val acao: (String) -> Unit,
    val estado: (String) -> Unit,
    val conteudo: @Composable ColumnScope.() -> Unit,
    val cabecalho: @Composable () -> Unit,
    val entrada: () -> Unit,
    val rodape: @Composable () -> Unit,
    val aoAlterarTexto: (String) -> Unit,
    val aoConfirmar: (String) -> Unit,
    val rotulo: String,
    val destino: Boolean,
    val aoSelecionar: (String) -> Unit,
    val aoAlternar: (String) -> Unit,
    val visivel: Boolean,
    val aoVoltar: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Only composer and n come from the caller; everything else is replayed as stored. Several
     * parameters share a type, such as the (String) -> Unit callbacks, so reordering any argument
     * here would swap values without a compile error.
     */
    override fun invoke(composer: Composer, n: Int): Unit = montarFormulario(
        this.tamanho, this.bloqueado, this.titulo, this.acao, this.estado, this.conteudo, this.cabecalho,
        this.entrada, this.rodape, this.aoAlterarTexto, this.aoConfirmar, this.rotulo, this.destino, this.aoSelecionar,
        this.aoAlternar, this.visivel, this.aoVoltar, this.changed, this.changed1, this.defaults, composer, n
    )
}
