/*
 * Stores nineteen captured values, and forwards them with the call's Composer and Int arguments to
 * a static function on CatalogoKt when invoked as a two-argument function. Among them are a
 * nullable Any?, two lists, two sets, three flags, two floats, a nullable String, Conta,
 * CacheDeEpg, three callbacks and three Ints.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

class CatalogoKtExternalSyntheticLambda29(
    o: Any?,
    list: List<*>,
    set: Set<*>,
    set1: Set<*>,
    list1: List<*>,
    z: Boolean,
    z1: Boolean,
    z2: Boolean,
    f: Float,
    f1: Float,
    s: String?,
    conta: Conta,
    epg: CacheDeEpg,
    function: Function1<*, *>,
    function1: Function1<*, *>,
    function2: Function1<*, *>,
    i: Int,
    i1: Int,
    i2: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Only f$0 and f$10 accept null; every other field has a non-null type.
     */
    @JvmField val `f$0`: Any? = o
    @JvmField val `f$1`: List<*> = list
    @JvmField val `f$2`: Set<*> = set
    @JvmField val `f$3`: Set<*> = set1
    @JvmField val `f$4`: List<*> = list1
    @JvmField val `f$5`: Boolean = z
    @JvmField val `f$6`: Boolean = z1
    @JvmField val `f$7`: Boolean = z2
    @JvmField val `f$8`: Float = f
    @JvmField val `f$9`: Float = f1
    @JvmField val `f$10`: String? = s
    @JvmField val `f$11`: Conta = conta
    @JvmField val `f$12`: CacheDeEpg = epg
    @JvmField val `f$13`: Function1<*, *> = function
    @JvmField val `f$14`: Function1<*, *> = function1
    @JvmField val `f$15`: Function1<*, *> = function2
    @JvmField val `f$16`: Int = i
    @JvmField val `f$17`: Int = i1
    @JvmField val `f$18`: Int = i2

    /**
     * The order of the arguments passed here must match the target's parameter list; a
     * non-Composer first argument or a non-Int second argument throws.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return CatalogoKt.`$r8$lambda$mMpNBMueYMGnJUeyW1We6r_WhiE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, o as Composer, o1 as Int)
    }
}
