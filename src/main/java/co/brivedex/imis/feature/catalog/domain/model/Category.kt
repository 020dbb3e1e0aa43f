/*
 * Models categories and chooses which catalog tabs a category shows. The choice depends only on
 * the products and markets counts.
 */
package co.brivedex.imis.feature.catalog.domain.model

data class Category(
    val id: Int,
    val title: String,
    val productsCount: Int?,
    val marketsCount: Int?,
    val childrenCount: Int,
)

/**
 * Only childrenCount decides this: zero or a negative count means a leaf.
 */
fun Category.hasSubcategories() = childrenCount > 0

/** One page of a parent's children, with the parent itself (null for the root). */
data class CategoryPage(val parent: Category?, val items: List<Category>, val hasMore: Boolean)

enum class CatalogTab { Products, Markets }

data class CategoryCatalogTabs(
    val showProductsTab: Boolean,
    val showMarketsTab: Boolean,
    val initialTab: CatalogTab,
    val showEmpty: Boolean,
)

/** A tab is shown when it has items; the first shown tab is the initial one. */
fun resolveCategoryCatalogTabs(productsCount: Int, marketsCount: Int?): CategoryCatalogTabs {
    val showProducts = productsCount > 0
    /**
     * A null markets count counts as zero and hides the markets tab.
     */
    val showMarkets = (marketsCount ?: 0) > 0
    /**
     * Example: products 0 and markets 3 give only the markets tab, which opens first. Products 0
     * and markets null give no tabs, Products as the initial tab, and showEmpty true.
     */
    return CategoryCatalogTabs(
        showProductsTab = showProducts,
        showMarketsTab = showMarkets,
        initialTab = if (!showProducts && showMarkets) CatalogTab.Markets else CatalogTab.Products,
        showEmpty = !showProducts && !showMarkets,
    )
}
