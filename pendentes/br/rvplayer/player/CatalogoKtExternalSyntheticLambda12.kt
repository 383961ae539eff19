/*
 * Holds seventeen values captured at construction and, when called as a two-argument function,
 * forwards all of them in field order (f$0 through f$16) to one static function on CatalogoKt. The
 * two call arguments are appended after the captured values, cast to Composer and Int.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

/**
 * Every constructor argument is copied into a read-only field of the same position, so f$N always
 * holds the N-th argument.
 */
class CatalogoKtExternalSyntheticLambda12(
    aba: Aba,
    conta: Conta,
    catalogo: EstadoCatalogo,
    model: SessaoViewModel,
    z: Boolean,
    f: Float,
    function: Function1<*, *>,
    function1: Function1<*, *>,
    function2: Function1<*, *>,
    function3: Function1<*, *>,
    function4: Function1<*, *>,
    function5: Function1<*, *>,
    epg: CacheDeEpg,
    function6: Function0<*>,
    function7: Function1<*, *>,
    i: Int,
    i1: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: Aba = aba
    @JvmField val `f$1`: Conta = conta
    @JvmField val `f$2`: EstadoCatalogo = catalogo
    @JvmField val `f$3`: SessaoViewModel = model
    @JvmField val `f$4`: Boolean = z
    @JvmField val `f$5`: Float = f
    @JvmField val `f$6`: Function1<*, *> = function
    @JvmField val `f$7`: Function1<*, *> = function1
    @JvmField val `f$8`: Function1<*, *> = function2
    @JvmField val `f$9`: Function1<*, *> = function3
    @JvmField val `f$10`: Function1<*, *> = function4
    @JvmField val `f$11`: Function1<*, *> = function5
    @JvmField val `f$12`: CacheDeEpg = epg
    @JvmField val `f$13`: Function0<*> = function6
    @JvmField val `f$14`: Function1<*, *> = function7
    @JvmField val `f$15`: Int = i
    @JvmField val `f$16`: Int = i1

    /**
     * A null argument, or one of the wrong type, throws at the cast before CatalogoKt is reached.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return CatalogoKt.`$r8$lambda$BTfWhQvB7QaVu6WPIP6JXDWpLKE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, o as Composer, o1 as Int)
    }
}
