/*
 * Models the app configuration that the server sends. The use case calls the API once for each
 * collection and emits the body. Any failure becomes a single null, so collectors fall back to
 * their own defaults.
 */
package co.brivedex.imis.core.config.domain

import co.brivedex.imis.core.network.ImisApi
import co.brivedex.imis.core.network.await
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

data class BottomTab(val type: String, val route: String, val title: String)

enum class AppMode { SINGLE_SHOP, MULTI_SHOP }

fun AppMode.supportsCatalogMarketTab() = this == AppMode.MULTI_SHOP

data class AppConfig(
    val appMode: AppMode,
    val bottomTabs: List<BottomTab>,
    val favoritesEnabled: Boolean,
    val wholesalePricing: Boolean,
    val showProductMarketTitle: Boolean,
)

/** The config that the server serves; null when it could not be loaded. */
class ObserveAppConfigUseCase @Inject constructor(private val api: ImisApi) {
    operator fun invoke(): Flow<AppConfig?> =
        flow<AppConfig?> { emit(api.appConfig().await()) }.catch { emit(null) }
}
