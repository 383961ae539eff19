/*
 * Checks decidirPartida as a pure choice: without network only jaEntrou matters, and with network
 * only an explicit autenticado = false returns LOGIN while null gives TENTAR.
 */
package br.rvplayer.player

import org.junit.Assert.assertEquals
import org.junit.Test

class PartidaTest {
    @Test
    fun semRedeQuemJaEntrouVeSemConexaoEQuemNuncaEntrouVaiAoLogin() {
        assertEquals(Partida.SEM_CONEXAO, decidirPartida(temRede = false, jaEntrou = true, autenticado = null))
        assertEquals(Partida.LOGIN, decidirPartida(temRede = false, jaEntrou = false, autenticado = true))
    }

    @Test
    fun soUmaRecusaNitidaVoltaAoLogin() {
        assertEquals(Partida.LOGIN, decidirPartida(temRede = true, jaEntrou = true, autenticado = false))
        assertEquals(Partida.TENTAR, decidirPartida(temRede = true, jaEntrou = true, autenticado = null))
    }
}
