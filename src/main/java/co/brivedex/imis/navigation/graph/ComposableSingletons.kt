/*
 * Holds one composable lambda, for use as navigation destination content, that renders the gifts
 * route with a null argument.
 */
package co.brivedex.imis.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import co.brivedex.imis.feature.gifts.ui.GiftsRoute

/**
 * As an object property, the lambda is built once and the same instance is returned on every
 * access.
 */
object ComposableSingletons {
    // Navigation destination content that shows the gifts route.
    internal val giftsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            GiftsRoute(null)
        }
}
