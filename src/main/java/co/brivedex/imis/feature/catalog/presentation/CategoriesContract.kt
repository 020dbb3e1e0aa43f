/*
 * Defines the categories screen's state, the events that the screen sends to its view model, and
 * the one-off effects that the view model sends back for navigation and messages.
 */
package co.brivedex.imis.feature.catalog.presentation

import co.brivedex.imis.feature.catalog.domain.model.CatalogTab
import co.brivedex.imis.feature.catalog.domain.model.Category

/**
 * A null title makes the screen show its default categories title.
 */
data class CategoriesUiState(
    val title: String? = null,
    val parentCategory: Category? = null,
    val query: String = "",
    val isSearchVisible: Boolean = false,
)

sealed interface CategoriesUiEvent {
    data object Load : CategoriesUiEvent
    data object ToggleSearch : CategoriesUiEvent
    data class QueryChanged(val query: String) : CategoriesUiEvent
}

sealed interface CategoriesUiEffect {
    /**
     * Opens another categories screen for this id, with the title as its header.
     */
    data class NavigateToSubCategory(val categoryId: Int, val title: String) : CategoriesUiEffect

    /** The defaults are single-shop's: the products tab alone. */
    data class NavigateToCatalog(
        val categoryId: Int,
        val title: String,
        val showProductsTab: Boolean = true,
        val showMarketsTab: Boolean = false,
        val initialTab: CatalogTab = CatalogTab.Products,
        val showEmptyOnCategoryScreen: Boolean = false,
        val fromEmptyList: Boolean = false,
    ) : CategoriesUiEffect

    /**
     * Used in place of navigation when a category cannot open a catalog; the screen shows it as a
     * snackbar.
     */
    data object ShowNoProducts : CategoriesUiEffect
}
