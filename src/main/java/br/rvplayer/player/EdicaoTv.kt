package br.rvplayer.player

import android.view.KeyEvent

/**
 * Decide a ação de uma tecla na TV enquanto o player está limpo. Em
 * programa ao vivo as setas não fazem nada.
 */
fun acaoDaTeclaTv(
    keyCode: Int,
    controlesVisiveis: Boolean,
    aoVivo: Boolean,
    podeControlar: Boolean,
    temConteudo: Boolean,
    noFim: Boolean,
): AcaoDaTeclaTv {
    // Se já há algo sobre a tela, quem manda é a navegação da interface.
    if (controlesVisiveis || noFim || !temConteudo) return AcaoDaTeclaTv.NADA
    return when (keyCode) {
        // Live or without control, the centre key only brings up the controls.
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_NUMPAD_ENTER,
        KeyEvent.KEYCODE_DPAD_CENTER,
        ->
            if (podeControlar && !aoVivo) AcaoDaTeclaTv.ALTERNAR_PLAY
            else AcaoDaTeclaTv.MOSTRAR_CONTROLES

        KeyEvent.KEYCODE_DPAD_RIGHT ->
            when {
                // Live is checked before podeControlar, so a live programme never seeks even when
                // control is allowed.
                aoVivo -> AcaoDaTeclaTv.NADA
                podeControlar -> AcaoDaTeclaTv.BUSCAR_FRENTE
                else -> AcaoDaTeclaTv.MOSTRAR_CONTROLES
            }

        KeyEvent.KEYCODE_DPAD_LEFT ->
            when {
                aoVivo -> AcaoDaTeclaTv.NADA
                podeControlar -> AcaoDaTeclaTv.BUSCAR_ATRAS
                else -> AcaoDaTeclaTv.MOSTRAR_CONTROLES
            }

        KeyEvent.KEYCODE_DPAD_DOWN -> if (aoVivo) AcaoDaTeclaTv.NADA else AcaoDaTeclaTv.A_SEGUIR
        KeyEvent.KEYCODE_DPAD_UP -> if (aoVivo) AcaoDaTeclaTv.NADA else AcaoDaTeclaTv.ACOES
        else -> AcaoDaTeclaTv.NADA
    }
}

/**
 * Para onde a busca leva a posição. Vai de 0 até o fim, sem contar o
 * último segundo. Se a duração ainda não chegou, não há o que limitar.
 */
fun alvoDaBuscaTv(atual: Long, passo: Long, paraFrente: Boolean, duracao: Long): Long {
    val alvo = if (paraFrente) atual + passo else atual - passo
    // Example: duration 60000 gives a limit of 59000, and 500 clamps to 0. Zero or negative means
    // no upper limit.
    val fimUtil = if (duracao > 0) (duracao - 1000).coerceAtLeast(0L) else Long.MAX_VALUE
    return alvo.coerceIn(0L, fimUtil)
}

/**
 * Quantos milissegundos cada aperto avança. Começa com passos curtos e
 * acelera conforme os toques se repetem.
 */
fun passoDaBuscaTv(toques: Int): Long = when {
    // Taps 0 to 2 step 10 s, taps 3 to 7 step 30 s, and 8 onwards step 60 s.
    toques < 3 -> 10_000L
    toques < 8 -> 30_000L
    else -> 60_000L
}

/**
 * Os controles da TV só podem sumir quando estão visíveis, o vídeo está
 * tocando e nada mais na tela pede atenção.
 */
fun podeOcultarControlesTv(
    ehTv: Boolean,
    visiveis: Boolean,
    tocando: Boolean,
    carregando: Boolean,
    noFim: Boolean,
    painelAberto: Boolean,
    saltoPreparado: Boolean,
    avisoVisivel: Boolean,
    temErro: Boolean,
): Boolean =
    ehTv && visiveis && tocando && !carregando && !noFim && !painelAberto &&
            !saltoPreparado && !avisoVisivel && !temErro
