package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Uma faixa de TV: a fileira com os cartões da seleção.
 *
 * @property chaveDaFaixa prefixo da chave de cada cartão desta faixa.
 */
internal class FaixaTvItem(
    private val selecao: Selecao,
    private val estilo: EstiloDaFaixa,
    private val chaveDaFaixa: String,
    private val comVitrine: Boolean,
    private val primeira: Pair<String, String>,
    private val acoes: AcoesTv,
    private val naVitrine: MutableState<Boolean>,
    private val conta: Conta,
    private val foco: MutableState<Cartao?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Draws one row of cards. The body runs or is skipped depending on `mudancas` and
     * `composer.skipping`.
     */
    override fun invoke(
        escopo: LazyItemScope,
        composer: Composer,
        mudancas: Int,
    ) {
        // Skipped only when the composer allows it and `mudancas` masked with 0x11 equals 0x10.
        // Any other flag pattern redraws the row.
        if (mudancas and 0x11 != 0x10 || !composer.skipping) {
            // Trace start and end sit behind the same check, so they always come in pairs.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1354707689,
                    mudancas,
                    -1,
                    "br.rvplayer.player.CatalogoTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CatalogoTv.kt:161)",
                )
            }
            // Each card's key is its `chave`, so keys must be unique inside `selecao.itens`,
            // because lazy lists reject duplicate keys. An empty list gives the titled row with no
            // cards.
            FileiraTv(
                titulo = selecao.titulo,
                estilo = estilo,
                conteudo = {
                    items(
                        count = selecao.itens.size,
                        key = { indice ->
                            selecao.itens[indice].chave
                        },
                    ) { posicao ->
                        val cartao = selecao.itens[posicao]
                        // Callbacks are remembered per card and rebuilt only when their keys
                        // change. `chaveExtra` joins the row key and the card key, for example
                        // "recentes:42", so the same card in two rows gets two distinct keys.
                        CapaTv(
                            cartao = cartao,
                            altura = 104.dp,
                            acao = remember(acoes, cartao) { AcaoAbrirCartao(acoes, cartao) },
                            onMenu = remember(acoes, cartao) { AcaoMenuRapido(acoes, cartao) },
                            onAssistir = remember(acoes, cartao) { AcaoAssistir(acoes, cartao) },
                            onFoco = remember(naVitrine, cartao) { AcaoFocar(cartao, naVitrine, foco) },
                            chaveExtra = "$chaveDaFaixa:${cartao.chave}",
                            /* Só o cartão indicado em `primeira` vira entrada da área,
                             * e só quando não há vitrine. */
                            modifier = Modifier.entradaDaAreaTv(!comVitrine && primeira == (chaveDaFaixa to cartao.chave)),
                            emFileira = true,
                            conta = conta,
                        )
                    }
                },
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the group drawn before is kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
