// Stand-in for Compose's path builder under another name: collects Compose's own PathNodes.
package path

import androidx.compose.ui.graphics.vector.PathNode

class PathDataBuilder(capacity: Int) {
    @JvmField val nodes = ArrayList<PathNode>(capacity)

    fun moveTo(x: Float, y: Float) {
        nodes += PathNode.MoveTo(x, y)
    }

    fun lineTo(x: Float, y: Float) {
        nodes += PathNode.LineTo(x, y)
    }

    fun close() {
        nodes += PathNode.Close
    }
}
