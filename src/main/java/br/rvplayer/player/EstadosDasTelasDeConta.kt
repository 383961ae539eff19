/*
 * Thin wrappers that either write a given value into a Compose MutableState or return the current
 * value of a State, with no checks or conversions. Each call touches only the state object the
 * caller passes, so the functions share no state among themselves. Every writer replaces the value
 * outright, and a reader called during composition makes its caller recompose when that state
 * changes.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Writing the value makes every composable that read this state recompose. The three setters
 * are identical, so which field changes depends only on the state the caller passes.
 */
internal fun definirEmailDaEntrada(state: MutableState<String>, s: String) { state.value = s }

internal fun definirSenhaDaEntrada(state: MutableState<String>, s: String) { state.value = s }

internal fun definirConfirmacaoDaSenha(state: MutableState<String>, s: String) { state.value = s }

/**
 * Passing null clears the selection; a non-null pair stores a Perfil together with a callback,
 * which this setter keeps but never invokes.
 */
private fun definirPerfilSelecionado(state: MutableState<Pair<Perfil, () -> Unit>?>, value: Pair<Perfil, () -> Unit>?) { state.value = value }

private fun definirPerfilAtual(state: MutableState<Perfil?>, value: Perfil?) { state.value = value }

private fun definirPerfilEditado(state: MutableState<Perfil?>, value: Perfil?) { state.value = value }

private fun definirNomeNovoPerfil(state: MutableState<String>, s: String) { state.value = s }

/**
 * Returns the current value; the same single read backs the scale, opacity and offset readers
 * below.
 */
private fun lerFlag(state: State<Boolean>): Boolean = state.value

private fun lerEscala(state: State<Float>): Float = state.value

private fun lerOpacidade(state: State<Float>): Float = state.value

private fun lerDeslocamento(state: State<Float>): Float = state.value

private fun definirNomeRenomear(state: MutableState<String>, s: String) { state.value = s }

private fun lerFlagAvatarNovo(state: State<Boolean>): Boolean = state.value

private fun lerEscalaAvatarNovo(state: State<Float>): Float = state.value

private fun lerOpacidadeAvatarNovo(state: State<Float>): Float = state.value

private fun definirTipoDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirHostDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirUsuarioDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirSenhaDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirUrlListaDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirUrlGuiaDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

/**
 * The maximum is kept as raw text, so any string, including an empty or non-numeric one, is stored
 * unchanged.
 */
private fun definirMaxTelasDaPlaylist(state: MutableState<String>, s: String) { state.value = s }

private fun definirPassoEntrada(state: MutableState<PassoDeEntrada>, value: PassoDeEntrada) { state.value = value }
