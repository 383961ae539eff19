// Substituto de androidx.tv:tv-material (pacote androidx.tv.material3), que nenhum repositório
// serve. Não é a biblioteca: é um pequeno conjunto de componentes de TV escrito sobre o Compose
// foundation e o material3, só com os membros que o app chama (BaseTv, AoVivoTv, CatalogoTv,
// NavigationDrawerContent, AppTv): superfície e cartão clicáveis e focáveis, tema e gaveta de navegação.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme as Material3Theme

@RequiresOptIn(message = "API experimental da TV")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/** Esquema escuro do material3 com os papéis dados; [border] (contorno dos componentes) vai para outline. */
fun darkColorScheme(
    primary: Color, onPrimary: Color, background: Color, onBackground: Color, surface: Color,
    onSurface: Color, surfaceVariant: Color, onSurfaceVariant: Color, border: Color,
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary, onPrimary = onPrimary, background = background, onBackground = onBackground,
    surface = surface, onSurface = onSurface, surfaceVariant = surfaceVariant,
    onSurfaceVariant = onSurfaceVariant, outline = border,
)

/** Tema da TV: entrega o esquema ao MaterialTheme do material3, onde os padrões abaixo o leem. */
@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) =
    Material3Theme(colorScheme = colorScheme, content = content)

/** Contorno de um cartão; sem [shape], segue a forma do cartão. */
class Border(val border: BorderStroke, val shape: Shape? = null) {
    companion object {
        /** Sem contorno. */
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

/** Brilho (sombra colorida) de um cartão em foco. */
class Glow(val elevationColor: Color, val elevation: Dp)

/** Cores de uma superfície fora do foco e em foco (ou pressionada). */
class SurfaceColors(
    val containerColor: Color, val contentColor: Color,
    val focusedContainerColor: Color, val focusedContentColor: Color,
)

/** Contornos de um cartão fora do foco, em foco e pressionado. */
class CardBorder(val border: Border, val focusedBorder: Border, val pressedBorder: Border)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape): Shape = shape

    fun colors(
        containerColor: Color, contentColor: Color, focusedContainerColor: Color, focusedContentColor: Color,
    ) = SurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    /** A escala da superfície em foco. */
    fun scale(focusedScale: Float): Float = focusedScale
}

object CardDefaults {
    fun shape(shape: Shape): Shape = shape

    @Composable
    fun colors(
        containerColor: Color,
        contentColor: Color = Material3Theme.colorScheme.onSurface,
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
    ) = SurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    /** A escala do cartão em foco. */
    fun scale(focusedScale: Float): Float = focusedScale

    fun border(border: Border = Border.None, focusedBorder: Border, pressedBorder: Border = focusedBorder) =
        CardBorder(border, focusedBorder, pressedBorder)

    /** O brilho do cartão em foco. */
    fun glow(focusedGlow: Glow): Glow = focusedGlow
}

/** Superfície clicável e focável da TV; o conteúdo recebe a cor do estado em LocalContentColor. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: Shape,
    colors: SurfaceColors,
    scale: Float,
    content: @Composable BoxScope.() -> Unit,
) = SuperficieFocavel(onClick, onLongClick, modifier, shape, colors, scale, null, null, content)

/** Cartão da TV: a superfície com contorno e brilho no foco e o conteúdo em coluna. */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: Shape,
    colors: SurfaceColors,
    scale: Float,
    border: CardBorder,
    glow: Glow,
    content: @Composable ColumnScope.() -> Unit,
) = SuperficieFocavel(onClick, onLongClick, modifier, shape, colors, scale, border, glow) {
    Column(content = content)
}

@Composable
private fun SuperficieFocavel(
    onClick: () -> Unit, onLongClick: (() -> Unit)?, modifier: Modifier, shape: Shape,
    colors: SurfaceColors, scale: Float, border: CardBorder?, glow: Glow?,
    content: @Composable BoxScope.() -> Unit,
) {
    val interacoes = remember { MutableInteractionSource() }
    val focada by interacoes.collectIsFocusedAsState()
    val pressionada by interacoes.collectIsPressedAsState()
    val destaque = focada || pressionada
    val contorno = when {
        pressionada -> border?.pressedBorder
        focada -> border?.focusedBorder
        else -> border?.border
    }
    Box(
        modifier
            .scale(if (destaque) scale else 1f)
            .then(
                if (destaque && glow != null) {
                    Modifier.shadow(glow.elevation, shape, ambientColor = glow.elevationColor, spotColor = glow.elevationColor)
                } else Modifier
            )
            .then(if (contorno == null || contorno === Border.None) Modifier else Modifier.border(contorno.border, contorno.shape ?: shape))
            .background(if (destaque) colors.focusedContainerColor else colors.containerColor, shape)
            .clip(shape)
            // Focável também no modo de toque: o clickable sozinho só ganha foco com teclado ou controle.
            .focusProperties { canFocus = true }
            .combinedClickable(
                interactionSource = interacoes, indication = LocalIndication.current,
                onLongClick = onLongClick, onClick = onClick,
            ),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides if (destaque) colors.focusedContentColor else colors.contentColor,
        ) { content() }
    }
}

/** Receptor do conteúdo da gaveta de navegação; [hasFocus]: a gaveta está aberta, com o foco. */
@ExperimentalTvMaterial3Api
interface NavigationDrawerScope {
    val hasFocus: Boolean
}

@ExperimentalTvMaterial3Api
enum class DrawerValue { Closed, Open }

/**
 * Gaveta de navegação ao lado do conteúdo: fechada mostra só os ícones; abre enquanto algo nela
 * tem o foco.
 */
@ExperimentalTvMaterial3Api
@Composable
fun NavigationDrawer(
    drawerContent: @Composable NavigationDrawerScope.(DrawerValue) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    var aberta by remember { mutableStateOf(false) }
    val escopo = remember { object : NavigationDrawerScope { override val hasFocus get() = aberta } }
    Row(modifier) {
        Box(Modifier.onFocusChanged { aberta = it.hasFocus }) {
            escopo.drawerContent(if (aberta) DrawerValue.Open else DrawerValue.Closed)
        }
        Box(Modifier.weight(1f)) { content() }
    }
}

/** Item da gaveta: o ícone ([leadingContent]) sempre; o rótulo ([content]) só com a gaveta aberta. */
@ExperimentalTvMaterial3Api
@Composable
fun NavigationDrawerScope.NavigationDrawerItem(
    selected: Boolean,
    onClick: () -> Unit,
    leadingContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val esquema = Material3Theme.colorScheme
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        colors = SurfaceColors(
            containerColor = if (selected) esquema.surfaceVariant else Color.Transparent,
            contentColor = esquema.onSurface,
            focusedContainerColor = esquema.onSurface,
            focusedContentColor = esquema.surface,
        ),
        scale = 1f,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            leadingContent()
            if (hasFocus) content()
        }
    }
}
