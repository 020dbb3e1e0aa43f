/*
 * Lets any composable post a snackbar by reading a composition local. The controller launches
 * showSnackbar in a scope tied to composition, so callers do not suspend. SnackbarHostState queues
 * concurrent messages and shows them one after another.
 */
package co.brivedex.imis.core.ui.snackbar

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows messages in the shell's snackbar host without suspending the caller. */
class ImisSnackbarController(private val hostState: SnackbarHostState, private val scope: CoroutineScope) {
    fun show(message: String) {
        scope.launch { hostState.showSnackbar(message) }
    }
}

/**
 * Reading this without a provider throws, so every screen that shows messages must sit under one.
 */
val LocalImisSnackbar = staticCompositionLocalOf<ImisSnackbarController> { error("No snackbar host") }

@Composable
fun rememberImisSnackbarController(hostState: SnackbarHostState): ImisSnackbarController {
    val scope = rememberCoroutineScope()
    // Keyed on both the host and the scope, so a new host state or a new scope yields a new
    // controller; snackbars still pending are cancelled along with their scope.
    return remember(hostState, scope) { ImisSnackbarController(hostState, scope) }
}
