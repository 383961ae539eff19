package br.rvplayer.player

// Diz se o ângulo do sensor (em graus) corresponde ao aparelho em pé.
// Em aparelhos cuja orientação natural é deitada, "em pé" fica perto de 90° ou 270°;
// nos demais, perto de 0°.
fun emPeNoSensor(graus: Int, naturalDeitado: Boolean): Boolean =
    if (naturalDeitado) graus in 65..115 || graus in 245..295
    else graus <= 25 || graus >= 335
