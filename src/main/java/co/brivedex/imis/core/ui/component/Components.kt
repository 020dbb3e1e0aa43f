/*
 * Holds shared Compose building blocks. Composition locals carry config switches down the tree,
 * and each stays false until a provider sets it. There is a confirm bottom sheet, a count badge
 * and a titled screen layout. The sheet only reports taps: callers close it by removing it from
 * composition.
 */
package co.brivedex.imis.core.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * compositionLocalOf rather than the static kind, so a changed value recomposes only the readers,
 * which suits flags that arrive after the config loads.
 */
val LocalFavoritesEnabled = compositionLocalOf { false }
val LocalNeshanEnabled = compositionLocalOf { false }
val LocalShowProductMarketTitle = compositionLocalOf { false }
val LocalWholesalePricing = compositionLocalOf { false }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImisConfirmBottomSheet(
    title: String,
    message: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Swiping the sheet away or tapping outside it calls onDismiss, the same callback as the
    // dismiss button.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(message)
            // Confirming does not dismiss the sheet by itself; onConfirm must also make the caller
            // stop showing it.
            Button(onClick = onConfirm, modifier = Modifier.fillMaxWidth()) { Text(confirmText) }
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(dismissText) }
        }
    }
}

@Composable
fun ImisCountBadge(count: Int) {
    // Shows any Int as it is, zero and negatives included; callers that want no badge at zero must
    // leave it out.
    Badge { Text(count.toString()) }
}

/** A plain screen: its title with an optional action beside it, then [content]. */
@Composable
fun ImisTitledScreen(
    title: String,
    action: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {},
) {
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the row's spare width, which pushes the action to the
            // row's end; the padding is applied inside that share.
            Text(title, Modifier.weight(1f).padding(16.dp), style = MaterialTheme.typography.titleLarge)
            action()
        }
        // content runs in the Column's scope below the title row, so it can use weight to fill the
        // remaining height.
        content()
    }
}
