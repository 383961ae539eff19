/*
 * Feeds the player's bottom bar by passing ViewModel playback values and room state into
 * BarraInferior and wiring its callbacks back to the ViewModel. It also writes to MutableState
 * objects that the caller hands in, such as the blocked warning, the prepared TV skip, fullscreen
 * and portrait request. The rating slot and the exit button on the left appear only when
 * emTelaCheia is true.
 */
package br.rvplayer.player

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Conteúdo da [BarraInferior] na tela do player.
 */
internal class PlayerScreenBarraContent(
	private val vm: PlayerViewModel,
	private val naSala: Boolean,
	private val aoVivo: Boolean,
	private val podeControlar: Boolean,
	private val conteudo: Conteudo?,
	private val ctx: Context,
	private val encolhido: Boolean,
	private val emTelaCheia: Boolean,
	private val tituloAvaliavel: String?,
	private val estado: State<EstadoSala>,
	private val avisoBloqueio: MutableState<Boolean>,
	private val saltoPreparadoTv: MutableState<Boolean>,
	private val sessao: SessaoViewModel,
	private val aoSalvarEmLista: ((Cartao) -> Unit)?,
	private val deitado: Boolean,
	private val telaCheia: MutableState<Boolean>,
	private val retratoPedido: MutableState<Boolean>
) {
	/**
	 * Reading estado.value here subscribes this composable to room state, so connection, head
	 * count and waiting changes redraw the bar.
	 */
	@Composable
	fun Content() {
		// Outside a room, sozinho is always false; inside one, pessoas = 1 makes it true. In
		// aoBuscar, origem is read before buscar runs, and talvezAprenderAbertura is called only
		// when buscar returns true.
		BarraInferior(
			posicao = vm.posicao,
			duracao = vm.duracao,
			buffer = vm.bufferizado,
			desvioSincronia = vm.defasagem,
			mostrarSincronia = naSala,
			conectado = estado.value.conectado,
			sozinho = naSala && estado.value.pessoas < 2,
			carregando = estado.value.esperando,
			aoVivo = aoVivo,
			atraso = vm.atrasoAoVivoMs,
			aoVoltarAoAoVivo = { vm.voltarAoAoVivo() },
			podeBuscar = podeControlar,
			alvo = null,
			aoBuscar = { destino ->
				val origem = vm.posicao
				if (vm.buscar(destino)) talvezAprenderAbertura(conteudo, ctx, origem, destino)
			},
			aoTentarSemPermissao = { avisoBloqueio.value = true },
			aoPrepararSaltoTv = { saltoPreparadoTv.value = it },
			navegacaoInferior = !encolhido,
			// Avaliação só aparece na tela cheia, com título e conteúdo conhecidos.
			slotDireito = if (emTelaCheia && tituloAvaliavel != null && conteudo != null) {
				{ AvaliacaoTelaCheia(sessao, tituloAvaliavel, conteudo, aoSalvarEmLista) }
			} else null,
			// Botão de sair da tela cheia, mostrado só na tela cheia.
			slotEsquerdo = if (emTelaCheia) {
				{
					// The exit action passes deitado along with the shared telaCheia and
					// retratoPedido states to sairDaTelaCheia.
					ToqueDeIcone(
						aoTocar = {
							sairDaTelaCheia(deitado, telaCheia, retratoPedido)
						},
						descricao = "Sair da tela cheia"
					) { Icon(Icons.Default.FullscreenExit, null, tint = Color.White) }
				}
			} else null
		)
	}
}
