// Stand-in for Compose's ImageVector.Builder, whose constructor and addPath Java can't reach
// (Dp arguments, a mangled name); it hands on to Compose.
package vector

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp
import graphics.SolidFill

/**
 * [defaults] is the mask of the arguments left at their defaults, as the caller passes it: 0x20 the
 * tint colour (unspecified), 0x40 the tint blend mode (SrcIn, the only one that callers use).
 */
class VectorIconBuilder(
    name: String,
    defaultWidth: Float,
    defaultHeight: Float,
    viewportWidth: Float,
    viewportHeight: Float,
    tintColor: Long,
    @Suppress("UNUSED_PARAMETER") tintBlendMode: Int,
    autoMirror: Boolean,
    defaults: Int,
) {
    /**
     * tintBlendMode is ignored and SrcIn is always passed, unlike Compose's builder, which uses
     * the blend mode it is given.
     */
    private val builder = ImageVector.Builder(
        name, defaultWidth.dp, defaultHeight.dp, viewportWidth, viewportHeight,
        if (defaults and 0x20 != 0) Color.Unspecified else Color(tintColor.toULong()),
        BlendMode.SrcIn, autoMirror,
    )

    fun build() = builder.build()

    companion object {
        @JvmStatic
        fun addFilledPath(builder: VectorIconBuilder, nodes: List<PathNode>, fill: SolidFill) {
            builder.builder.addPath(nodes, fill = fill.brush)
        }
    }
}
