// Stand-ins for Compose's colour types under other names; a colour is Compose's packed Color value.
package graphics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

object ColorConversions {
    @JvmStatic
    fun fromArgb(argb: Int): Long = Color(argb).value.toLong()
}

object Colors {
    @JvmField
    val BLACK: Long = Color.Black.value.toLong()
}

class SolidFill(color: Long) {
    val brush = SolidColor(Color(color.toULong()))
}
