// Stand-ins for Compose's Composer under other names: reads a composition local at the current point.
package runtime

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.InternalComposeApi

interface ComposeScope

class ComposeScopeImpl(private val composer: Composer) : ComposeScope {
    @OptIn(InternalComposeApi::class)
    fun readLocal(local: CompositionLocal<*>): Any? = composer.consume(local)
}
