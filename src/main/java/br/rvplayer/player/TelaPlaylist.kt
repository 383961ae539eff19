/*
 * A Compose form that builds a playlist account, either Xtream (server, user, password) or M3U
 * (list URL, optional guide URL, optional simultaneous screens), and hands it to aoSalvar. The
 * fields live in remembered local state seeded from conta. On every recomposition a validity flag
 * is recomputed; it gates the Connect button and both keyboard Done actions, which all go through
 * conectar. The caller owns conectando and erro, and while conectando is true every field and
 * button is disabled. The optional aoVoltar, aoReceber and perfilNome each add header parts or
 * buttons.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TelaPlaylist(
    conta: Conta?,
    erro: String?,
    conectando: Boolean,
    aoSalvar: (Conta) -> Unit,
    aoVoltar: (() -> Unit)? = null,
    aoReceber: (() -> Unit)? = null,
    perfilNome: String? = null,
) {
    // Host, user and password are prefilled only from an existing Xtream account, so an M3U
    // account leaves them empty. The list and guide URLs are prefilled from any account.
    val ref = if (conta?.tipo == "xtream") conta else null
    // With no account the form opens on Xtream. These remember calls have no keys, so the values
    // are taken on first composition only, and a later change of conta does not reset the typed
    // fields.
    var tipo by remember { mutableStateOf(conta?.tipo ?: "xtream") }
    var host by remember { mutableStateOf(ref?.host.orEmpty()) }
    var usuario by remember { mutableStateOf(ref?.usuario.orEmpty()) }
    var senha by remember { mutableStateOf(ref?.senha.orEmpty()) }
    var urlLista by remember { mutableStateOf(conta?.urlLista.orEmpty()) }
    var urlGuia by remember { mutableStateOf(conta?.urlGuia.orEmpty()) }
    // Kept as text so the field can be empty; conectar turns it back into a number with
    // toIntOrNull.
    var maxTelas by remember { mutableStateOf(conta?.maxTelas?.toString() ?: "") }
    // Starts false, so the demo shortcut stays hidden until the check below sets it.
    var demonstracao by remember { mutableStateOf(false) }
    // Consulta uma vez se a lista de demonstração está no ar.
    LaunchedEffect(Unit) { demonstracao = demonstracaoNoAr() }

    val ehM3u = tipo == "m3u"
    // Example: with host "srv", usuario "ana" and senha "  ", an Xtream form is invalid because
    // isNotBlank rejects whitespace. An M3U form needs only a non-blank list URL. Any form is
    // invalid while conectando is true.
    val valido = !conectando && if (ehM3u) {
        urlLista.isNotBlank()
    } else {
        host.isNotBlank() && usuario.isNotBlank() && senha.isNotBlank()
    }

    // System bar padding is applied only when there is a back button. The IME padding keeps the
    // fields above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .then(if (aoVoltar != null) Modifier.systemBarsPadding() else Modifier)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Botão de voltar, desabilitado enquanto conecta.
        if (aoVoltar != null) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) { BotaoVoltar(aoVoltar, !conectando) }
        }
        // The inner column scrolls, is capped at 520dp wide and is centred, so the form stays
        // narrow on wide screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .widthIn(max = 520.dp)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title and profile header appear only alongside the back button. Without it, just
            // a small top gap is added.
            if (aoVoltar != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    if (conta == null) "Adicione sua lista" else "Sua lista",
                    style = Tipo.titulo.copy(fontSize = 28.sp.tamanhoTv(32.sp), fontWeight = FontWeight.SemiBold),
                )
                if (perfilNome != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Perfil $perfilNome",
                        style = Tipo.apoio.copy(fontSize = 14.5.sp.tamanhoTv(18.sp)),
                    )
                }
                Spacer(Modifier.height(28.dp))
            } else {
                Spacer(Modifier.height(12.dp))
            }


            val options = listOf("Xtream", "M3U")
            // Index 1 maps to "m3u" and anything else to "xtream". Switching type keeps what was
            // typed in the other set of fields, because all the state variables stay alive.
            Segmentado(
                opcoes = options,
                selecionado = if (ehM3u) 1 else 0,
                aoEscolher = { i -> tipo = if (i == 1) "m3u" else "xtream" },
                habilitado = !conectando,
            )
            Spacer(Modifier.height(24.dp))

            // Shared only by the user field. The other fields build their own options to set a
            // keyboard type.
            val proximoCampo = KeyboardOptions(imeAction = ImeAction.Next)

            if (ehM3u) {
                CampoLinha(
                    valor = urlLista, aoMudar = { urlLista = it },
                    dica = "https://…/lista.m3u",
                    teclado = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
                    modificador = Modifier.focoInicialTv(),
                    rotulo = "Endereço da lista", habilitado = !conectando,
                )
                Spacer(Modifier.height(18.dp))
                CampoLinha(
                    valor = urlGuia, aoMudar = { urlGuia = it },
                    dica = "https://…/guia.xml",
                    teclado = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
                    rotulo = "Guia de programação (opcional)", habilitado = !conectando,
                )
                Spacer(Modifier.height(18.dp))
                // M3U não tem usuário/senha: Concluir aqui já conecta (não há campo na frente pra Tab).
                CampoLinha(
                    // Só dígitos, no máximo dois.
                    valor = maxTelas,
                    aoMudar = { maxTelas = it.filter(Char::isDigit).take(2) },
                    dica = "Ex.: 2",
                    teclado = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    acoes = KeyboardActions(onDone = { conectar(valido, aoSalvar, ehM3u, urlLista, urlGuia, maxTelas, host, usuario, senha) }),
                    rotulo = "Telas simultâneas (opcional)", habilitado = !conectando,
                )
            } else {
                // The Xtream server field receives the initial focus, as the list URL field does
                // in M3U mode.
                CampoLinha(
                    valor = host, aoMudar = { host = it },
                    dica = "http://servidor.com:8080",
                    teclado = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
                    modificador = Modifier.focoInicialTv(),
                    rotulo = "Servidor", habilitado = !conectando,
                )
                Spacer(Modifier.height(18.dp))
                CampoLinha(
                    valor = usuario, aoMudar = { usuario = it },
                    dica = "Seu usuário",
                    teclado = proximoCampo,
                    rotulo = "Usuário", habilitado = !conectando,
                )
                Spacer(Modifier.height(18.dp))
                // Done on the password keyboard submits the form. The lambda passes the values
                // from the current composition, and conectar still rechecks valido.
                CampoLinha(
                    valor = senha, aoMudar = { senha = it },
                    dica = "Sua senha", senha = true,
                    teclado = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    acoes = KeyboardActions(onDone = { conectar(valido, aoSalvar, ehM3u, urlLista, urlGuia, maxTelas, host, usuario, senha) }),
                    rotulo = "Senha", habilitado = !conectando,
                )
            }

            // The error box sits between the fields and the Connect button, so a failed connection
            // shows its message right above the retry.
            Spacer(Modifier.height(18.dp))
            CaixaDeErro(erro)
            Spacer(Modifier.height(18.dp))

            // The button is disabled when the form is invalid. While connecting it shows a loading
            // state with the text "Conectando".
            BotaoSolido(
                texto = if (conectando) "Conectando" else "Conectar",
                aoTocar = { conectar(valido, aoSalvar, ehM3u, urlLista, urlGuia, maxTelas, host, usuario, senha) },
                habilitado = valido,
                carregando = conectando,
            )

            // Receber a lista de outro aparelho, abaixo do "Conectar".
            if (aoReceber != null) {
                Spacer(Modifier.height(10.dp))
                // The receive button is inactive while connecting, like every other control.
                BotaoVazado(
                    texto = "Receber de outro aparelho",
                    aoTocar = aoReceber,
                    ativo = !conectando,
                )
            }

            // Atalho para experimentar com a lista de demonstração; só aparece se ela existir e estiver no ar.
            if (demonstracao && LISTA_DE_DEMONSTRACAO != null) {
                Spacer(Modifier.height(4.dp))
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The shortcut skips valido and conectar entirely. It builds an M3U account
                    // from the demo list and guide with no screen limit and saves it directly.
                    BotaoTexto(
                        texto = "Experimentar com a lista de demonstração",
                        aoTocar = {
                            aoSalvar(contaM3u(LISTA_DE_DEMONSTRACAO, GUIA_DE_DEMONSTRACAO))
                        },
                        habilitado = !conectando,
                    )
                }
            }

            // Trocar de perfil: só aparece com voltar e nome de perfil.
            if (aoVoltar != null && perfilNome != null) {
                Spacer(Modifier.height(4.dp))
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Switching profile reuses aoVoltar, so it does the same as the back button.
                    BotaoTexto("Trocar de perfil", aoTocar = aoVoltar, habilitado = !conectando)
                }
            }
            // Bottom gap so the last button is not flush against the screen or keyboard edge.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Conectar: com o formulário válido, monta a conta (M3U pela URL da lista, ou Xtream pelo
 * servidor, usuário e senha) e a entrega a [aoSalvar]; inválido, não faz nada.
 */
private fun conectar(
    valido: Boolean,
    aoSalvar: (Conta) -> Unit,
    ehM3u: Boolean,
    urlLista: String,
    urlGuia: String,
    maxTelas: String,
    host: String,
    usuario: String,
    senha: String,
) {
    // Rejects invalid input or a submit while connecting even when it comes from a keyboard Done
    // action, which the button's enabled state does not cover.
    if (!valido) return
    // For M3U an empty or non-numeric screen count becomes null, and "02" becomes 2. For Xtream
    // the host and user are trimmed, but the password is passed exactly as typed.
    aoSalvar(
        if (ehM3u) contaM3u(urlLista, urlGuia, maxTelas.toIntOrNull())
        else Conta(host.trim(), usuario.trim(), senha, FONTE_XTREAM),
    )
}
