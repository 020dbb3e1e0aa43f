/*
 * Adds the gifts destination under the route "gifts", the exact string that navigation to it must
 * use.
 */
package co.brivedex.imis.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

// Holds no lambda of its own: the gifts content is the shared one in ComposableSingletons.kt.
fun NavGraphBuilder.contentNavGraph() {
    composable("gifts", content = ComposableSingletons.giftsContent)
}
