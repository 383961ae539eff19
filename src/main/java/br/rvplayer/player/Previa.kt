package br.rvplayer.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Estado global das prévias, consultado por todo vídeo que toca sozinho na grade. */
object Previa {

    private var acompanhando = false

    var ligadaNaTv by mutableStateOf(true)
    var noCelular by mutableStateOf(PreviaNoCelular.WIFI)

    /** Se a rede ativa é sem limite de dados (não tarifada). */
    var redeSemLimite by mutableStateOf(false)
    var playerOcupado by mutableStateOf(false)
    var playerTocando by mutableStateOf(false)
    var comSom by mutableStateOf(true)

    /** Passa a acompanhar a rede padrão; só registra uma vez. */
    fun acompanharRede(ctx: Context) {
        if (acompanhando) return
        // The flag is set before the service lookup, so a null service or a failed registration is
        // never retried.
        acompanhando = true
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return
        // With no active network, cap is null and redeSemLimite stays false.
        val cap = cm.getNetworkCapabilities(cm.activeNetwork)
        redeSemLimite = cap?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true
        // If registration throws, the failure is swallowed and redeSemLimite keeps this first
        // reading.
        runCatching {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(rede: Network, cap: NetworkCapabilities) {
                    redeSemLimite = cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                }

                // Without a network, the connection counts as metered.
                override fun onLost(rede: Network) {
                    redeSemLimite = false
                }
            })
        }
    }
}

/** O identificador de vídeo do YouTube de um campo, se houver um; `null` se não houver. */
fun idDoYoutube(bruto: String?): String? {
    val valor = bruto?.trim().orEmpty()
    if (valor.matches(Regex("^[A-Za-z0-9_-]{11}$"))) return valor
    return Regex("(?:v=|youtu\\.be/|embed/|shorts/)([A-Za-z0-9_-]{11})").find(valor)?.groupValues?.get(1)
}
