/*
 * Gives theme colors read from color resources during composition; each getter resolves its
 * resource through UiUtils with the current composer.
 */
package co.brivedex.imis.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import co.brivedex.imis.core.designsystem.R
import ui.compose.UiUtils

object ImisColors {
    val surfaceWhite: Color @Composable get() = resource(R.color.surface_white)
    val brand: Color @Composable get() = resource(R.color.brand)
    val onSurfaceVariant: Color @Composable get() = resource(R.color.on_surface_variant)

    /**
     * resolveColor returns a Color's packed value, not an ARGB Int, so it goes to the ULong Color
     * constructor unchanged.
     */
    @Composable
    private fun resource(id: Int) = Color(UiUtils.resolveColor(currentComposer, id).toULong())
}
