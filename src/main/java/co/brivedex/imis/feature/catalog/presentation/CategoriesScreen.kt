/*
 * Registers the category routes and draws the categories list and the catalog that a category
 * opens. CategoriesScreen collects the view model's state and paged items, turns its effects into
 * navigation or a snackbar, and tells the view model when a load ends with no items. Catalog
 * arguments travel as strings: catalogRoute writes the tabs as a comma list, the initial tab by
 * enum name and the empty flag as true or false, and the catalog destination parses them back.
 */
package co.brivedex.imis.feature.catalog.presentation

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import co.brivedex.imis.core.designsystem.R
import co.brivedex.imis.core.ui.component.ImisTitledScreen
import co.brivedex.imis.core.ui.snackbar.LocalImisSnackbar
import co.brivedex.imis.feature.catalog.domain.model.CatalogTab
import ui.compose.UiUtils

/** The categories root, a parent's children, and the catalog that a category opens. */
fun NavGraphBuilder.categoriesGraph(navController: NavController) {
    // The root route carries no category id or title.
    composable("categories") { CategoriesScreen(navController) }
    // The id is typed Int so that it parses from the path, and the title may be absent; both names
    // match the keys that the view model reads from SavedStateHandle.
    composable(
        "categories/{categoryId}?title={title}",
        listOf(navArgument("categoryId") { type = NavType.IntType }, navArgument("title") { nullable = true }),
    ) { CategoriesScreen(navController) }
    // No argument here declares a type, so title, tabs, initialTab and empty all arrive as strings
    // and are parsed below.
    composable("products/{categoryId}?title={title}&tabs={tabs}&initialTab={initialTab}&empty={empty}") { entry ->
        val arguments = entry.arguments!!
        // Empty pieces are dropped, so "Products,Markets" gives both tabs and "" gives none; any
        // other name makes valueOf throw. empty is true only for the text "true", and a missing
        // value reads as false.
        CatalogScreen(
            title = arguments.getString("title").orEmpty(),
            tabs = arguments.getString("tabs").orEmpty().split(',').filter { it.isNotEmpty() }.map(CatalogTab::valueOf),
            initialTab = CatalogTab.valueOf(arguments.getString("initialTab")!!),
            showEmpty = arguments.getString("empty").toBoolean(),
        )
    }
}

private fun catalogRoute(effect: CategoriesUiEffect.NavigateToCatalog): String {
    // Products always comes before Markets, which fixes the tab order on the catalog screen.
    val tabs = listOfNotNull(
        CatalogTab.Products.takeIf { effect.showProductsTab },
        CatalogTab.Markets.takeIf { effect.showMarketsTab },
    ).joinToString(",")
    // Example: Fruit, id 2, with single-shop defaults gives
    // products/2?title=Fruit&tabs=Products&initialTab=Products&empty=false; when no tab is shown
    // the route holds tabs= with nothing after it.
    return "products/${effect.categoryId}?title=${Uri.encode(effect.title)}&tabs=$tabs" +
        "&initialTab=${effect.initialTab}&empty=${effect.showEmptyOnCategoryScreen}"
}

@Composable
fun CategoriesScreen(navController: NavController, viewModel: CategoriesViewModel = hiltViewModel()) {
    // Collection stops while the screen's lifecycle is below STARTED and resumes after it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val categories = viewModel.categories.collectAsLazyPagingItems()
    val snackbar = LocalImisSnackbar.current
    // Read here because stringResource works only in composition, and the effect collector below
    // runs outside it.
    val noProducts = stringResource(R.string.catalog_no_products)

    // Keyed on the view model, so there is one collector per screen instance and recomposition
    // does not restart it.
    LaunchedEffect(viewModel) {
        // With fromEmptyList set, popUpTo with inclusive removes the destination that is current
        // when the effect arrives, which is this screen.
        viewModel.effect.collect { effect ->
            when (effect) {
                is CategoriesUiEffect.NavigateToSubCategory ->
                    navController.navigate("categories/${effect.categoryId}?title=${Uri.encode(effect.title)}")
                is CategoriesUiEffect.NavigateToCatalog -> navController.navigate(catalogRoute(effect)) {
                    // The empty sub-category screen is replaced, so back skips it.
                    if (effect.fromEmptyList) popUpTo(navController.currentDestination!!.id) { inclusive = true }
                }
                // Each effect shows the message again, so repeated taps queue repeated snackbars.
                CategoriesUiEffect.ShowNoProducts -> snackbar.show(noProducts)
            }
        }
    }
    // Runs again whenever the refresh state or the item count changes. It reports while the
    // refresh is NotLoading and the list is empty, so one empty list can be reported more than
    // once.
    LaunchedEffect(categories.loadState.refresh, categories.itemCount) {
        if (categories.loadState.refresh is LoadState.NotLoading && categories.itemCount == 0) {
            viewModel.onEmptyListAfterLoad()
        }
    }

    ImisTitledScreen(
        title = state.title ?: stringResource(R.string.nav_categories),
        action = {
            IconButton(onClick = { viewModel.onEvent(CategoriesUiEvent.ToggleSearch) }) {
                if (state.isSearchVisible) {
                    Icon(UiUtils.getCloseIcon(), stringResource(R.string.common_close))
                } else {
                    // The search icon comes from the app module's resources and its label from the
                    // design system's, so this R is written out in full.
                    Icon(painterResource(co.brivedex.imis.R.drawable.ic_search), stringResource(R.string.nav_search))
                }
            }
        },
    ) {
        // Each keystroke goes to the view model as QueryChanged and comes back through
        // state.query, which is the value that the field shows.
        if (state.isSearchVisible) {
            OutlinedTextField(
                value = state.query,
                onValueChange = { viewModel.onEvent(CategoriesUiEvent.QueryChanged(it)) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
        }
        LazyColumn {
            // Rows are addressed by index with no keys. Reading categories[index] also tells
            // Paging which position is visible, so the next page loads near the end; a null
            // placeholder row draws nothing.
            items(categories.itemCount) { index ->
                val category = categories[index] ?: return@items
                // clickable comes before padding, so the whole padded row takes the tap; the view
                // model decides what the tap opens.
                Text(
                    category.title,
                    Modifier.fillMaxWidth().clickable { viewModel.onCategoryClick(category) }.padding(16.dp),
                )
            }
        }
    }
}

@Composable
fun CatalogScreen(title: String, tabs: List<CatalogTab>, initialTab: CatalogTab, showEmpty: Boolean) {
    ImisTitledScreen(title) {
        // showEmpty takes priority over the tabs: an empty category shows only the message.
        if (showEmpty) {
            Text(stringResource(R.string.catalog_empty), Modifier.padding(16.dp))
        } else {
            // Example: tabs [Markets] with initialTab Markets selects index 0. The selection
            // follows initialTab alone, and tapping a tab leaves it unchanged.
            TabRow(selectedTabIndex = tabs.indexOf(initialTab)) {
                tabs.forEach { tab ->
                    val label = if (tab == CatalogTab.Products) R.string.catalog_products else R.string.nav_markets
                    Tab(selected = tab == initialTab, onClick = {}, text = { Text(stringResource(label)) })
                }
            }
        }
    }
}
