// Stand-ins for Compose's Color.Black and SolidColor, which Java can't reach (a mangled getter, a
// private constructor); a colour is Compose's packed Color value.
package graphics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

object Colors {
    @JvmField
    val BLACK: Long = Color.Black.value.toLong()
}

class SolidFill(color: Long) {
    val brush = SolidColor(Color(color.toULong()))
}
