/*
 * Checks that UiUtils builds its close icon once and that its rounding helpers reject NaN and
 * saturate at Int bounds.
 */
package co.brivedex.imis

import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.graphics.vector.VectorPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import ui.compose.UiUtils

class UiUtilsTest {
    @Test fun closeIconIsBuiltOnceAsX() {
        val icon = UiUtils.getCloseIcon()
        // assertSame proves the second call returns the same instance, not an equal rebuilt one.
        assertSame(icon, UiUtils.getCloseIcon())
        val nodes = (icon.root[0] as VectorPath).pathData
        // Only the first node, the last node and the count of 13 are pinned, so the path between
        // them may change without failing this test.
        assertEquals(listOf(PathNode.MoveTo(19f, 6.41f), PathNode.Close), listOf(nodes.first(), nodes.last()))
        assertEquals(13, nodes.size)
    }

    @Test fun roundingRejectsNaNAndClampsToIntBounds() {
        assertThrows(IllegalArgumentException::class.java) { UiUtils.roundDoubleToInt(Double.NaN) }
        assertThrows(IllegalArgumentException::class.java) { UiUtils.roundFloatToInt(Float.NaN) }
        assertThrows(IllegalArgumentException::class.java) { UiUtils.roundDoubleToLong(Double.NaN) }
        // 3e9 exceeds Int.MAX_VALUE and saturates, and negative infinity gives Int.MIN_VALUE. 2.5
        // becomes 3, so this half rounds up rather than to even.
        assertEquals(listOf(Int.MAX_VALUE, Int.MIN_VALUE, 3), listOf(3e9, Double.NEGATIVE_INFINITY, 2.5).map(UiUtils::roundDoubleToInt))
    }
}
