package br.rvplayer.player

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Quantos aparecem na voz ao mesmo tempo. */
const val LIMITE_DA_VOZ = 10

private const val SILENCIO_PARA_SAIR_MS = 900L

private const val ESPERA_DO_TOKEN_MS = 10_000L

private const val REANUNCIO_MS = 5_000L

/**
 * Decide o modo da voz a partir do que o controle permite agora — pura, sem
 * android. Modo nulo = sem voz, com o motivo em [DecisaoDaVoz.aviso].
 */
fun decidirVoz(
    soOuvir: Boolean,
    falaLiberada: Boolean,
    mudo: Boolean,
    temChave: Boolean,
    redeMovel: Boolean,
    vozNo4G: Boolean,
    outrosNaVoz: Int,
): DecisaoDaVoz {
    // Checked in order; only the first failing check's notice is returned.
    if (!temChave) return DecisaoDaVoz(
        aviso = "Para a voz, entre pelo link do convite.")
    if (redeMovel && !vozNo4G) return DecisaoDaVoz(
        aviso = "A voz no 4G está desligada. Dá para ligar no Perfil.")
    // Counts only the others: with 10 already in, the next is refused.
    if (outrosNaVoz >= LIMITE_DA_VOZ) return DecisaoDaVoz(
        aviso = "A voz já tem $LIMITE_DA_VOZ pessoas. Dá para acompanhar pelo texto.")
    // Listening is forced whenever falaLiberada is false, even without soOuvir.
    val ouvir = soOuvir || !falaLiberada
    // Being muted only blocks speaking, so a listener still gets voice.
    if (mudo && !ouvir) return DecisaoDaVoz(
        aviso = "Quem criou a sala silenciou você.")
    return DecisaoDaVoz(if (ouvir) ModoDaVoz.OUVIR else ModoDaVoz.FALAR)
}

/** O aparelho tem microfone? */
fun temMicrofone(ctx: Context): Boolean =
    ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

/** A rede ativa é de celular (e não WiFi)? Sem rede = não. */
fun naRedeMovel(ctx: Context): Boolean {
    val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
    val rede = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(rede) ?: return false
    // A network with both cellular and WiFi transports counts as not mobile.
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
        !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
}
