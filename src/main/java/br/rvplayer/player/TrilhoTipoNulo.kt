/*
 * Returns null for every rail item, so all rail items share one content type.
 */
package br.rvplayer.player

public object TrilhoTipoNulo : Function1<Any?, Any?> {
    public override operator fun invoke(item: Any?): Any? = null
}
