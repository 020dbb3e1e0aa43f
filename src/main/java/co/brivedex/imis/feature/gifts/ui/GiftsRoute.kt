/*
 * Draws the gifts destination as a plain titled screen headed by the nav_gifts string, with no
 * body content.
 */
package co.brivedex.imis.feature.gifts.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import co.brivedex.imis.core.designsystem.R
import co.brivedex.imis.core.ui.component.ImisTitledScreen

/** The gifts screen. [onBack] is null where it is a tab's root: back then leaves as usual. */
@Composable
fun GiftsRoute(@Suppress("UNUSED_PARAMETER") onBack: (() -> Unit)?) {
    ImisTitledScreen(stringResource(R.string.nav_gifts))
}
