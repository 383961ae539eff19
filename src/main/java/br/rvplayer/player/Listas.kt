/*
 * Jetpack Compose screens for user-made title lists: a sheet that marks the current title in each
 * list and can create a list on the spot, a page that shows every list and creates new ones, and
 * an edit sheet that renames a list or deletes it after a confirmation. Saving is left to the
 * caller's callbacks. These composables only keep form state in remember: the typed name, whether
 * the form is open, whether a create is in progress, and which list is being edited. Creating a
 * list is a handshake: aoCriar gets the trimmed name and a terminou callback, and the form stays
 * busy until terminou is called. The page opens EditarLista when a row is tapped and clears that
 * choice when the sheet closes.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Resumo do contador, em português: "vazia", "1 título",
// "3 títulos".
internal fun resumoDaLista(quantos: Int): String =
    when (quantos) {
        // Only 0 and 1 get their own wording; every other value, negatives included, goes to the
        // else branch, so 3 gives "3 títulos".
        0 -> "vazia"
        1 -> "1 título"
        else -> "$quantos títulos"
    }

/** A folha "Salvar em": marcar o título em listas e criar listas
 *  no ato. Quando ainda não há nenhuma, o formulário abre sozinho.
 */
@Composable
fun FolhaSalvarEmLista(
    titulo: String,
    listas: List<ListaComItens>,
    chave: String,
    aoAlternar: (listaId: String, marcar: Boolean) -> Unit,
    aoCriar: (nome: String, terminou: (Boolean) -> Unit) -> Unit,
    aoFechar: () -> Unit,
) {
    // O formulário da lista nova.
    var nova by remember { mutableStateOf("") }
    // The form starts open only if listas is empty on first composition; remember keeps that first
    // value, so lists arriving later do not close the form.
    var criando by remember { mutableStateOf(listas.isEmpty()) }
    // True from the tap on Criar until terminou runs; meanwhile the sheet gets bloqueada, the name
    // field is disabled and Fechar is inactive.
    var enviando by remember { mutableStateOf(false) }

    Folha(aoFechar = aoFechar, bloqueada = enviando) {
        Text("Salvar em", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(4.dp))
        Text(
            titulo,
            style = Tipo.miudo,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(16.dp))

        // Needs no lists and a closed form; because the form starts open when listas is empty,
        // only a successful create sets criando back to false.
        if (listas.isEmpty() && !criando) {
            Text("Você ainda não tem listas.", style = Tipo.apoio)
            Spacer(Modifier.height(12.dp))
        }

        listas.forEach { lista ->
            val marcada = chave in lista.chaves
            // marcada is read from chave in lista.chaves at composition and the click sends its
            // opposite, so a tapped row asks to unmark a title that is already in the list and to
            // mark it otherwise; the box only changes once the caller updates listas.
            LinhaDeLista(
                nome = lista.nome,
                resumo = resumoDaLista(lista.itens.size),
                marcada = marcada,
                aoClicar = { aoAlternar(lista.id, !marcada) },
            )
        }

        Spacer(Modifier.height(12.dp))

        AnimatedVisibility(
            criando,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column {
                // Input over 30 characters is rejected whole, not cut, so pasting 31 characters
                // leaves nova as it was.
                CampoLinha(
                    valor = nova,
                    aoMudar = { if (it.length <= 30) nova = it },
                    dica = "Ex.: Domingo à tarde",
                    limite = 30,
                    rotulo = "Nome da lista",
                    habilitado = !enviando,
                )
                Spacer(Modifier.height(14.dp))
                // enviando is set before aoCriar so that a terminou called synchronously still
                // clears it afterwards; on salvou false the typed name and open form stay for a
                // retry, on true both reset. The trimmed name is sent, so "  Casa " goes out as
                // "Casa", and the button needs at least one non-blank character.
                BotaoSolido(
                    texto = if (enviando) "Criando" else "Criar",
                    aoTocar = {
                        enviando = true
                        aoCriar(nova.trim()) { salvou ->
                            enviando = false
                            if (salvou) {
                                nova = ""
                                criando = false
                            }
                        }
                    },
                    habilitado = nova.isNotBlank(),
                    carregando = enviando,
                )
                Spacer(Modifier.height(10.dp))
            }
        }

        // O botão só aparece com o formulário fechado.
        if (!criando) {
            BotaoVazado(
                texto = "Nova lista",
                aoTocar = { criando = true },
            )
            Spacer(Modifier.height(10.dp))
        }
        // Inactive while a create is in progress.
        BotaoVazado(
            texto = "Fechar",
            aoTocar = aoFechar,
            ativo = !enviando,
        )
    }
}

/**
 * One checkbox row. Only the border colour is animated; the tinted fill and the check icon switch
 * at once. The whole row is one click target with a null indication, so clicks draw no ripple, and
 * focoTv is applied before clickable and after the clip.
 */
@Composable
private fun LinhaDeLista(
    nome: String,
    resumo: String,
    marcada: Boolean,
    aoClicar: () -> Unit,
) {
    val corLinha by animateColorAsState(
        targetValue = if (marcada) Cores.acento else Cores.linha2,
        animationSpec = Movimento.resposta(),
        label = "corLista",
    )
    val interacao = remember { MutableInteractionSource() }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .focoTv()
                .clickable(interacao, null, onClick = aoClicar)
                .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .size(20.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        if (marcada) {
                            Cores.acento.copy(alpha = 0.16f)
                        } else {
                            Color.Transparent
                        },
                    ).border(1.5.dp, corLinha, RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center,
        ) {
            if (marcada) {
                IconeCheck(
                    Modifier.size(12.dp),
                    Cores.acento,
                )
            }
        }
        Spacer(Modifier.width(13.dp))
        // weight(1f) gives the texts the remaining width, so a long name is ellipsized on one
        // line.
        Column(Modifier.weight(1f)) {
            Text(
                nome,
                style = Tipo.corpo.copy(fontSize = 13.5.sp.tamanhoTv(18.sp)),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(resumo, style = Tipo.miudo)
        }
    }
}

/** A página Listas: criar listas e, com um toque numa delas, abrir
 *  a folha de editar, que renomeia e apaga.
 */
@Composable
fun PaginaListas(
    listas: List<ListaComItens>,
    aoCriar: (nome: String, terminou: (Boolean) -> Unit) -> Unit,
    aoRenomear: (id: String, nome: String) -> Unit,
    aoApagar: (id: String) -> Unit,
) {
    // Unlike the sheet, the create form here always starts closed, so an empty page shows the
    // empty message together with the Nova lista button.
    var formularioAberto by remember { mutableStateOf(false) }
    var nomeNovo by remember { mutableStateOf("") }
    var enviando by remember { mutableStateOf(false) }
    // Holds the ListaComItens object that was tapped; the edit sheet shows that snapshot's name
    // and count until it closes, not a copy re-read from listas.
    var editando by remember { mutableStateOf<ListaComItens?>(null) }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
    ) {
        Text(
            "Para salvar um título numa lista, use a página dele.",
            style = Tipo.apoio,
        )
        Spacer(Modifier.height(20.dp))

        if (listas.isEmpty()) {
            Text(
                "Nenhuma lista ainda.",
                style = Tipo.miudo,
            )
        }

        listas.forEach { lista ->
            val interacao = remember { MutableInteractionSource() }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .focoTv()
                        .clickable(interacao, null) { editando = lista }
                        .padding(horizontal = 4.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconeLista(
                    Modifier.size(18.dp),
                )
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        lista.nome,
                        style =
                            Tipo.corpo.copy(
                                fontSize = 13.5.sp.tamanhoTv(18.sp),
                            ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        resumoDaLista(lista.itens.size),
                        style = Tipo.miudo,
                    )
                }
                IconeLapis(
                    Modifier.size(15.dp),
                    Cores.fraco,
                )
            }
        }

        Spacer(Modifier.height(22.dp))

        AnimatedVisibility(
            formularioAberto,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column {
                CampoLinha(
                    valor = nomeNovo,
                    aoMudar = { if (it.length <= 30) nomeNovo = it },
                    dica = "Ex.: Domingo à tarde",
                    limite = 30,
                    rotulo = "Nome da lista",
                    habilitado = !enviando,
                )
                Spacer(Modifier.height(14.dp))
                // Same handshake as the sheet: busy until terminou, reset only when salvou is
                // true.
                BotaoSolido(
                    texto = if (enviando) "Criando" else "Criar",
                    aoTocar = {
                        enviando = true
                        aoCriar(nomeNovo.trim()) { salvou ->
                            enviando = false
                            if (salvou) {
                                nomeNovo = ""
                                formularioAberto = false
                            }
                        }
                    },
                    habilitado = nomeNovo.isNotBlank(),
                    carregando = enviando,
                )
                Spacer(Modifier.height(10.dp))
            }
        }

        if (!formularioAberto) {
            BotaoVazado(
                texto = "Nova lista",
                aoTocar = { formularioAberto = true },
            )
        }

        Spacer(Modifier.height(30.dp))
    }

    // Composed after the scrolling Column, so the sheet is not inside the scroll; aoFechar sets
    // editando to null, which removes EditarLista and its remembered state.
    editando?.let { lista ->
        EditarLista(
            lista = lista,
            aoRenomear = aoRenomear,
            aoApagar = aoApagar,
            aoFechar = { editando = null },
        )
    }
}

// A folha de uma lista: renomear e apagar.
@Composable
fun EditarLista(
    lista: ListaComItens,
    aoRenomear: (id: String, nome: String) -> Unit,
    aoApagar: (id: String) -> Unit,
    aoFechar: () -> Unit,
) {
    // Chave da lista no estado, para o formulário começar limpo a
    // cada lista aberta.
    var nome by remember(lista.id) { mutableStateOf(lista.nome) }
    // Keyed by lista.id like nome, so opening another list starts in edit mode instead of keeping
    // a confirmation screen.
    var apagando by remember(lista.id) { mutableStateOf(false) }

    // apagando turns the same sheet into a confirmation; no control goes back to edit mode, and
    // Cancelar closes the whole sheet.
    if (!apagando) {
        Folha(aoFechar = aoFechar) {
            Text("Editar lista", style = Tipo.titulo.copy(fontSize = 18.sp))
            Spacer(Modifier.height(4.dp))
            Text(resumoDaLista(lista.itens.size), style = Tipo.miudo)
            Spacer(Modifier.height(18.dp))

            CampoLinha(
                valor = nome,
                aoMudar = { if (it.length <= 30) nome = it },
                dica = "Nome da lista",
                limite = 30,
            )
            Spacer(Modifier.height(22.dp))
            // Enabled only for a non-blank name that differs from the current one after trimming:
            // "Casa " against "Casa" stays disabled. Unlike creating, the rename is sent and the
            // sheet closes at once, without waiting for a result.
            BotaoSolido(
                texto = "Salvar",
                aoTocar = {
                    aoRenomear(lista.id, nome.trim())
                    aoFechar()
                },
                habilitado = nome.isNotBlank() && nome.trim() != lista.nome,
            )
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                texto = "Apagar lista",
                aoTocar = { apagando = true },
            )
        }
    } else {
        // Confirmação antes de apagar.
        Folha(
            aoFechar = aoFechar,
        ) {
            Text(
                "Apagar ${lista.nome}?",
                style = Tipo.titulo.copy(fontSize = 18.sp),
            )
            Spacer(Modifier.height(8.dp))
            // The count comes from resumoDaLista, e.g. "A lista sai com 3 títulos." or "A lista
            // sai com vazia." for no items.
            Text(
                "A lista sai com ${resumoDaLista(lista.itens.size)}. " +
                    "Os títulos continuam no catálogo.",
                style = Tipo.apoio,
            )
            Spacer(Modifier.height(20.dp))
            // Deletes by id and closes straight away; the red corFundo marks it as the destructive
            // action.
            BotaoSolido(
                texto = "Apagar",
                aoTocar = {
                    aoApagar(lista.id)
                    aoFechar()
                },
                corFundo = Cores.erro,
            )
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                texto = "Cancelar",
                aoTocar = aoFechar,
            )
        }
    }
}
