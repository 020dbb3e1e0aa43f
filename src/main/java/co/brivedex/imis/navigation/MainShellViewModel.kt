/*
 * Holds the shell's state: the server config split into flows with fixed defaults, the cart count,
 * and whether the login sheet is up. The config is fetched once at creation and kept, so each
 * config flow keeps its default until the config arrives, and keeps it for good if the fetch
 * fails. A 401 on the cart count sets the login flag until dismissLoginSheet clears it.
 */
package co.brivedex.imis.navigation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.brivedex.imis.R
import co.brivedex.imis.core.config.domain.AppConfig
import co.brivedex.imis.core.config.domain.ObserveAppConfigUseCase
import co.brivedex.imis.core.network.ImisApi
import co.brivedex.imis.core.network.await
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import retrofit2.HttpException

@HiltViewModel
class MainShellViewModel @Inject constructor(
    api: ImisApi,
    observeAppConfigUseCase: ObserveAppConfigUseCase,
    @ApplicationContext context: Context,
) : ViewModel() {
    /**
     * Eagerly starts the request at creation rather than at the first read; null means both not
     * loaded yet and failed.
     */
    private val config = observeAppConfigUseCase().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Before the config arrives, or when it fails, the bottom tabs are empty and all three flags
     * below are false.
     */
    val bottomTabs = fromConfig(emptyList()) { it.bottomTabs }
    val favoritesEnabled = fromConfig(false) { it.favoritesEnabled }
    val wholesalePricingEnabled = fromConfig(false) { it.wholesalePricing }
    val showProductMarketTitle = fromConfig(false) { it.showProductMarketTitle }
    /**
     * Read once at creation rather than observed; a blank or whitespace-only key turns it off.
     */
    val neshanEnabled = context.getString(R.string.neshan_api_key).isNotBlank()

    private val _showLoginSheet = MutableStateFlow(false)
    val showLoginSheet = _showLoginSheet.asStateFlow()

    /**
     * Asked again each time the shell is shown. A 401 means that the session is no longer valid,
     * which raises the login sheet.
     */
    val cartCount = flow { emit(api.cartCount().await()) }
        .catch {
            // Only an HTTP 401 raises the sheet; any other failure, such as no connection or a
            // server error, just falls back to a count of 0.
            if ((it as? HttpException)?.code() == 401) _showLoginSheet.value = true
            emit(0)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    /**
     * Clears only the flag; a later 401 raises the sheet again.
     */
    fun dismissLoginSheet() {
        _showLoginSheet.value = false
    }

    /**
     * Each derived flow is also shared Eagerly with the same default, so its value can be read at
     * once without a collector. Example: fromConfig(false) { it.favoritesEnabled } stays false
     * while the config is null, then follows the loaded value.
     */
    private fun <T> fromConfig(default: T, read: (AppConfig) -> T): StateFlow<T> =
        config.map { it?.let(read) ?: default }.stateIn(viewModelScope, SharingStarted.Eagerly, default)
}
