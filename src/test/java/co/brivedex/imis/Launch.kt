/*
 * Launches MainActivity under Robolectric with native drawing, then optionally clicks through the
 * texts given in the click property, prints the semantics tree of every window, and writes a
 * bitmap of the activity's window to the shot file. The clicks run first, so both the printed tree
 * and the image show the state they leave behind.
 */
package co.brivedex.imis

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric: `mvn -q test -Dtest=Launch [-Dimis.data=FILE] [-Dclick=TEXT]
 * [-Dshot=FILE]`. Not matched by Surefire's default includes. Prints every window's semantics tree
 * and saves a PNG of the activity's window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        // Each |-separated text must match exactly one node, or the lookup fails the test.
        // waitForIdle lets recomposition settle before the next lookup. For example,
        // -Dclick=Cart|Back clicks Cart and then Back.
        System.getProperty("click")?.split('|')?.forEach { rule.onNodeWithText(it).performClick(); rule.waitForIdle() }
        // isRoot on the unmerged tree matches one root per window, so dialogs and popups are
        // printed as well as the activity.
        println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        val out = File(System.getProperty("shot", "target/screenshots/launch.png")).apply { parentFile?.mkdirs() }
        // The root node's bounds, in window pixels, size the bitmap, and toInt drops any fraction.
        val b = rule.onRoot().fetchSemanticsNode().boundsInWindow
        val bitmap = Bitmap.createBitmap(b.width.toInt(), b.height.toInt(), Bitmap.Config.ARGB_8888)
        // PixelCopy (Robolectric draws the window's views natively): Compose's captureToImage hangs here.
        PixelCopy.request(rule.activity.window, Rect(0, 0, bitmap.width, bitmap.height), bitmap, {}, Handler(Looper.getMainLooper()))
        // Idling the main looper runs the work posted to the handler, so the copy is finished
        // before the bitmap is written.
        shadowOf(Looper.getMainLooper()).idle()
        // PNG is lossless, so the quality argument of 100 is ignored.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
    }
}
