package br.rvplayer.player

/** O que cada tecla faz quando o vídeo pede o controle remoto por inteiro. */
enum class AcaoDaTeclaTv {
    /**
     * NADA is the entry for a key that triggers no action.
     */
    NADA, ALTERNAR_PLAY, MOSTRAR_CONTROLES, BUSCAR_ATRAS, BUSCAR_FRENTE, A_SEGUIR, ACOES
}
