/*
 * Captures twelve values of one navigation item and replays them when invoked as a two-argument
 * function. invoke takes a Composer and an Int from its caller and passes them, after the stored
 * values in constructor order, to NavegacaoKt.navegacaoItem$lambda$17$lambda$16, returning
 * whatever that returns. The fields are set once in the constructor and never changed.
 */
package br.rvplayer.player;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class NavegacaoKt$$ExternalSyntheticLambda9 implements Function2 {
    public final /* synthetic */ Aba aba;
    public final /* synthetic */ boolean selecionada;
    public final /* synthetic */ float peso;
    public final /* synthetic */ Modifier modifier;
    public final /* synthetic */ String rotulo;
    public final /* synthetic */ String icone;
    public final /* synthetic */ boolean mostrarAvatar;
    public final /* synthetic */ MolduraDoAvatar moldura;
    public final /* synthetic */ Function1 aoEscolher;
    public final /* synthetic */ Function0 aoClicar;
    /**
     * Forwarded unchanged, ahead of the Int given to invoke.
     */
    public final /* synthetic */ int changed;
    public final /* synthetic */ int defaults;

    public /* synthetic */ NavegacaoKt$$ExternalSyntheticLambda9(Aba aba, boolean selecionada, float peso, Modifier modifier, String rotulo, String icone, boolean mostrarAvatar, MolduraDoAvatar moldura, Function1 aoEscolher, Function0 aoClicar, int changed, int defaults) {
        this.aba = aba;
        this.selecionada = selecionada;
        this.peso = peso;
        this.modifier = modifier;
        this.rotulo = rotulo;
        this.icone = icone;
        this.mostrarAvatar = mostrarAvatar;
        this.moldura = moldura;
        this.aoEscolher = aoEscolher;
        this.aoClicar = aoClicar;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * The first argument is cast to Composer and the second is unboxed from Integer, so any other
     * type raises ClassCastException and a null second argument raises NullPointerException.
     */
    public final Object invoke(Object obj, Object obj2) {
        return NavegacaoKt.navegacaoItem$lambda$17$lambda$16(this.aba, this.selecionada, this.peso, this.modifier, this.rotulo, this.icone, this.mostrarAvatar, this.moldura, this.aoEscolher, this.aoClicar, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
    }
}
