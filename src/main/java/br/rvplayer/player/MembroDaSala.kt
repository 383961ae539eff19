package br.rvplayer.player

/** Uma pessoa na sala: `dono` = o anfitrião; `mudo` = nunca fala; `voz` = participante com permissão para falar;
 *  `ouvinte` = só ouve; `semMicrofone` = a voz dele não chega; `tem` = se essa pessoa fala. */
data class MembroDaSala(
    val id: String,
    val nome: String,
    val dono: Boolean = false,
    val mudo: Boolean = false,
    val voz: Boolean = false,
    /** "Quero só ouvir". */
    val ouvinte: Boolean = false,
    /** Microfone não disponível: a voz dele não chega. */
    val semMicrofone: Boolean = false,
    /** Se essa pessoa tem voz; `null` quando não se sabe. */
    val tem: Boolean? = null,
)
