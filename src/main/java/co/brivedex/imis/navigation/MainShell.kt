/*
 * Builds the app's root scaffold around ImisNavHost: it collects tab config, cart count, the
 * login-sheet flag and feature flags from MainShellViewModel, and reads the current route from the
 * nav back stack. That route decides whether the bottom bar is shown and which tab looks selected.
 * The decision is made by the string-prefix helpers at the bottom of the file, some of which also
 * inspect the back stack. Snackbar and feature flags reach screens through composition locals. A
 * login bottom sheet is drawn on top only when the user is off the main tabs and not already on
 * the login route.
 */
package co.brivedex.imis.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

import co.brivedex.imis.core.config.domain.BottomTab
import co.brivedex.imis.core.designsystem.R
import co.brivedex.imis.core.designsystem.theme.ImisColors
import co.brivedex.imis.core.navigation.route.AppRoutes
import co.brivedex.imis.core.ui.component.ImisConfirmBottomSheet
import co.brivedex.imis.core.ui.component.ImisCountBadge
import co.brivedex.imis.core.ui.component.LocalFavoritesEnabled
import co.brivedex.imis.core.ui.component.LocalNeshanEnabled
import co.brivedex.imis.core.ui.component.LocalShowProductMarketTitle
import co.brivedex.imis.core.ui.component.LocalWholesalePricing
import co.brivedex.imis.core.ui.snackbar.LocalImisSnackbar
import co.brivedex.imis.core.ui.snackbar.rememberImisSnackbarController

/**
 * Matched with startsWith, so each entry is a prefix: "product/42" and "order/17" hide the bar,
 * but "orders" keeps it because "order/" needs the slash.
 */
private val routesWithoutBottomBar = setOf("checkout", "payment", "product/", "order/", "market/", "survey/", "support/chat", "support/faqs", "about", "rules", "contact")

@Composable
fun MainShell(
    navController: NavHostController,
    neshanApiKey: String,
    modifier: Modifier = Modifier,
    startRoute: String = "home",
    viewModel: MainShellViewModel = hiltViewModel(),
) {
    val bottomTabs by viewModel.bottomTabs.collectAsStateWithLifecycle()
    val cartCount by viewModel.cartCount.collectAsStateWithLifecycle()
    val showLoginSheet by viewModel.showLoginSheet.collectAsStateWithLifecycle()
    val favoritesEnabled by viewModel.favoritesEnabled.collectAsStateWithLifecycle()
    val wholesalePricingEnabled by viewModel.wholesalePricingEnabled.collectAsStateWithLifecycle()
    val showProductMarketTitle by viewModel.showProductMarketTitle.collectAsStateWithLifecycle()
    // Read as a plain property on each recomposition rather than collected like the values above.
    val neshanEnabled = viewModel.neshanEnabled

    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // With no back-stack entry this is "", which matches no tab, no hide prefix and no browse/blog
    // helper, so the bar stays hidden.
    val currentRoute = currentBackStackEntry?.destination?.route.orEmpty()
    val tabRoutes = bottomTabs.map { it.route }.toSet()
    val isOnMainTab = currentRoute in tabRoutes
    // The bar shows when tabs exist, the route is not hidden by prefix, and the destination (or a
    // parent graph) is a tab, or the user is browsing categories, or is on the blog list. For
    // example, "products?cat=5" shows it only if a "categories" entry is on the back stack.
    val showBottomBar = tabRoutes.isNotEmpty() &&
        !shouldHideBottomBar(currentRoute) &&
        (currentBackStackEntry?.destination?.hierarchy?.any { it.route in tabRoutes } == true ||
            isInCategoriesBrowse(navController, currentRoute) ||
            isBlogListRoute(currentRoute))

    // The login prompt is not needed on a main tab or on the login screen itself.
    LaunchedEffect(currentRoute, showLoginSheet, isOnMainTab) {
        // The sheet flag stays set until dismissed, so reaching a tab or the login screen clears
        // it here. Otherwise it would reappear after leaving them.
        if (showLoginSheet && (isOnMainTab || currentRoute == "auth/login")) {
            viewModel.dismissLoginSheet()
        }
    }

    // Remembered so the same host survives recomposition; the controller wrapping it is handed to
    // screens through LocalImisSnackbar.
    val snackbarHostState = remember { SnackbarHostState() }
    val snackbarController = rememberImisSnackbarController(snackbarHostState)
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = if (!showBottomBar) Modifier.safeDrawingPadding() else Modifier,
            )
        },
        bottomBar = {
            if (showBottomBar && bottomTabs.isNotEmpty()) {
                // Insets are applied once here, on the column, which is why the NavigationBar
                // below gets zero window insets.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ImisColors.surfaceWhite)
                        .safeDrawingPadding(),
                ) {
                    NavigationBar(
                        containerColor = ImisColors.surfaceWhite,
                        windowInsets = WindowInsets(0, 0, 0, 0),
                    ) {
                        bottomTabs.forEach { tab ->
                            val title = localizedTitle(tab)
                            // Categories and blog use route-based checks instead of the hierarchy
                            // match, since their screens span several routes ("categories/…",
                            // "products…", "blog?…").
                            val isSelected = when {
                                tab.route == "categories" -> isCategoriesTabActive(navController, currentRoute)
                                tab.route == "blog" -> isBlogListRoute(currentRoute)
                                else -> currentBackStackEntry?.destination?.hierarchy?.any { it.route == tab.route } == true
                            }
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = {
                                    if (tab.route == "categories" && isSelected) {
                                        // Tapping the already-selected categories tab returns to
                                        // its root screen instead of re-navigating.
                                        resetToCategoriesRoot(navController)
                                    } else {
                                        // The blog tab's destination is built from the localized
                                        // title; isBlogListRoute later recognises it as "blog" or
                                        // "blog?…".
                                        val route = if (tab.route == "blog") {
                                            AppRoutes.blogList(title)
                                        } else {
                                            tab.route
                                        }
                                        // Pops back to the graph start destination while saving
                                        // the popped stack. launchSingleTop avoids a duplicate top
                                        // entry, and restoreState brings back the tab's saved
                                        // stack, so each tab keeps its own history.
                                        navController.navigate(route) {
                                            popUpTo(navController.graph.findStartDestination().id) {
                                                saveState = true
                                            }
                                            launchSingleTop = true
                                            restoreState = true
                                        }
                                    }
                                },
                                icon = {
                                    if (tab.type == "basket" && cartCount > 0) {
                                        // A badge appears only on the basket tab and only while
                                        // the cart count is above zero.
                                        BadgedBox(
                                            badge = {
                                                ImisCountBadge(cartCount)
                                            },
                                        ) {
                                            Icon(
                                                painter = painterResource(id = iconResId(tab)),
                                                contentDescription = title,
                                            )
                                        }
                                    } else {
                                        Icon(
                                            painter = painterResource(id = iconResId(tab)),
                                            contentDescription = localizedTitle(tab),
                                        )
                                    }
                                },
                                label = {
                                    Text(
                                        text = title,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = ImisColors.brand,
                                    selectedTextColor = ImisColors.brand,
                                    indicatorColor = ImisColors.surfaceWhite,
                                    unselectedIconColor = ImisColors.onSurfaceVariant,
                                    unselectedTextColor = ImisColors.onSurfaceVariant,
                                ),
                            )
                        }
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets.statusBars,
    ) { innerPadding ->
        CompositionLocalProvider(
            LocalImisSnackbar provides snackbarController,
            LocalFavoritesEnabled provides favoritesEnabled,
            LocalNeshanEnabled provides neshanEnabled,
            LocalWholesalePricing provides wholesalePricingEnabled,
            LocalShowProductMarketTitle provides showProductMarketTitle,
        ) {
            // Scaffold content insets cover only the status bars, so when the bottom bar is absent
            // the content takes safe-drawing padding itself.
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .then(
                        if (showBottomBar) {
                            Modifier
                        } else {
                            Modifier.safeDrawingPadding()
                        }
                    ),
            ) {
                ImisNavHost(
                    navController = navController,
                    neshanApiKey = neshanApiKey,
                    startDestination = startRoute,
                )
            }
        }
    }

    // Mirrors the LaunchedEffect condition so the sheet is not drawn for the frame before that
    // effect dismisses it.
    if (showLoginSheet && !isOnMainTab && currentRoute != "auth/login") {
        ImisConfirmBottomSheet(
            title = stringResource(R.string.session_login_required_title),
            message = stringResource(R.string.auth_login_required),
            confirmText = stringResource(R.string.profile_login),
            dismissText = stringResource(R.string.common_close),
            onConfirm = {
                viewModel.dismissLoginSheet()
                navController.navigate("auth/login") {
                    // launchSingleTop keeps a second login screen from stacking on a first.
                    launchSingleTop = true
                }
            },
            onDismiss = { viewModel.dismissLoginSheet() },
        )
    }
}

/**
 * Unknown tab types fall back to the home icon; "gifts" and "gift" share one icon.
 */
private fun iconResId(tab: BottomTab): Int = when (tab.type) {
    "home" -> co.brivedex.imis.R.drawable.ic_home
    "search" -> co.brivedex.imis.R.drawable.ic_search
    "orders" -> co.brivedex.imis.R.drawable.ic_orders
    "markets" -> co.brivedex.imis.R.drawable.ic_markets
    "profile" -> co.brivedex.imis.R.drawable.ic_profile
    "product_category" -> co.brivedex.imis.R.drawable.ic_categories
    "basket" -> co.brivedex.imis.R.drawable.ic_cart
    "favorites" -> co.brivedex.imis.R.drawable.ic_bookmark
    "gifts", "gift" -> co.brivedex.imis.R.drawable.ic_gift
    "notifications" -> co.brivedex.imis.R.drawable.ic_notification
    "support" -> co.brivedex.imis.R.drawable.ic_supp
    "wallet" -> co.brivedex.imis.R.drawable.ic_wallet
    "blog" -> co.brivedex.imis.R.drawable.ic_blog
    "brand" -> co.brivedex.imis.R.drawable.ic_brand
    "checkout" -> co.brivedex.imis.R.drawable.ic_checkout
    "map" -> co.brivedex.imis.R.drawable.ic_map
    else -> co.brivedex.imis.R.drawable.ic_home
}

/**
 * Fallback order: a non-blank configured title, then a string resource by type, then the raw type.
 * For example, title "  " with type "wallet" gives the nav_wallet string, while type "coupon"
 * shows "coupon".
 */
@Composable
private fun localizedTitle(tab: BottomTab): String =
    tab.title.takeIf { it.isNotBlank() } ?: titleResId(tab)?.let { stringResource(it) } ?: tab.type

/**
 * Returns null for unknown types so localizedTitle can fall back to the type string.
 */
private fun titleResId(tab: BottomTab): Int? = when (tab.type) {
    "home" -> R.string.nav_home
    "search" -> R.string.nav_search
    "orders" -> R.string.nav_orders
    "markets" -> R.string.nav_markets
    "support" -> R.string.nav_support
    "profile" -> R.string.nav_profile
    "product_category" -> R.string.nav_categories
    "basket" -> R.string.nav_cart
    "favorites" -> R.string.nav_favorites
    "gifts", "gift" -> R.string.nav_gifts
    "notifications" -> R.string.nav_notifications
    "checkout" -> R.string.nav_checkout
    "wallet" -> R.string.nav_wallet
    "blog" -> R.string.nav_blog
    "brand" -> R.string.nav_brands
    "map" -> R.string.nav_map
    else -> null
}

/**
 * popBackStack removes entries above the "categories" entry and returns true only if it popped
 * something. For example, home → categories → categories/3 → products?x pops to categories and
 * returns here. If categories is already on top, nothing pops, and the navigate below runs with
 * launchSingleTop.
 */
private fun resetToCategoriesRoot(navController: NavHostController) {
    val alreadyAtRoot = navController.popBackStack("categories", inclusive = false) &&
        navController.currentDestination?.route == "categories"
    if (alreadyAtRoot) return

    // No restoreState here, unlike a tab tap, so the categories tab opens at its root rather than
    // at a saved stack.
    navController.navigate("categories") {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
    }
}

/**
 * Matches the bare route or any form carrying query arguments, such as "blog?title=…".
 */
private fun isBlogListRoute(route: String): Boolean =
    route == "blog" || route.startsWith("blog?")

private fun shouldHideBottomBar(route: String): Boolean =
    routesWithoutBottomBar.any { route.startsWith(it) }

/**
 * Product detail keeps the categories tab selected only when a "categories" entry is on the back
 * stack; a product opened from home leaves it unselected.
 */
private fun isCategoriesTabActive(navController: NavHostController, currentRoute: String): Boolean {
    if (isInCategoriesBrowse(navController, currentRoute)) return true
    if (currentRoute.startsWith("product/")) {
        return isRouteOnBackStack(navController, "categories")
    }
    return false
}

/**
 * Category screens always count; product lists count only when reached with "categories" on the
 * back stack.
 */
private fun isInCategoriesBrowse(navController: NavHostController, currentRoute: String): Boolean {
    if (isCategoryRootOrDetailRoute(currentRoute)) return true
    if (isProductListRoute(currentRoute)) {
        return isRouteOnBackStack(navController, "categories")
    }
    return false
}

private fun isCategoryRootOrDetailRoute(route: String): Boolean =
    route == "categories" || route.startsWith("categories/")

/**
 * The trailing "s" keeps product detail routes ("product/…") out of this match.
 */
private fun isProductListRoute(route: String): Boolean =
    route.startsWith("products")

/**
 * getBackStackEntry throws when no matching entry exists, so runCatching turns presence into a
 * boolean.
 */
private fun isRouteOnBackStack(navController: NavHostController, route: String): Boolean =
    runCatching { navController.getBackStackEntry(route) }.isSuccess
