/*
 * Tests CategoriesViewModel on StandInShopServer without any UI. A PagingDataPresenter collects
 * the paged list, and the emitted effects are gathered into a list. Main is a
 * StandardTestDispatcher, so view-model work runs only as the test advances virtual time. That
 * lets the search test check the list both before and after the query delay.
 */
package co.brivedex.imis

import androidx.lifecycle.SavedStateHandle
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import co.brivedex.imis.core.config.domain.ObserveAppConfigUseCase
import co.brivedex.imis.feature.catalog.domain.model.CatalogTab
import co.brivedex.imis.feature.catalog.domain.model.Category
import co.brivedex.imis.feature.catalog.domain.usecase.GetCategoriesPagerUseCase
import co.brivedex.imis.feature.catalog.presentation.CategoriesUiEffect
import co.brivedex.imis.feature.catalog.presentation.CategoriesUiEffect.NavigateToCatalog
import co.brivedex.imis.feature.catalog.presentation.CategoriesUiEvent.QueryChanged
import co.brivedex.imis.feature.catalog.presentation.CategoriesUiEvent.ToggleSearch
import co.brivedex.imis.feature.catalog.presentation.CategoriesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopserver.StandInShopServer

@RunWith(RobolectricTestRunner::class)
class CategoriesViewModelTest {
    /**
     * Filled by the collector that viewModel launches; JUnit makes a new instance for each test,
     * so the list always starts empty.
     */
    private val effects = mutableListOf<CategoriesUiEffect>()
    /**
     * Presents the paging data without a UI; events are ignored because the tests read only the
     * snapshot.
     */
    private val presenter = object : PagingDataPresenter<Category>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<Category>) {}
    }
    /**
     * Titles of the items loaded so far, in list order.
     */
    private val titles get() = presenter.snapshot().items.map { it.title }

    /**
     * runTest picks up this dispatcher's scheduler, so viewModelScope and the test share one
     * virtual clock.
     */
    @Before fun setUp() = Dispatchers.setMain(StandardTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    /** The view model on the stand-in server, its list presented and its effects collected. */
    private fun TestScope.viewModel(vararg saved: Pair<String, Any>, edit: JSONObject.() -> Unit = {}): CategoriesViewModel {
        val server = StandInShopServer(shopData(edit))
        // The SavedStateHandle takes the place of navigation arguments such as categoryId and
        // title.
        val viewModel = CategoriesViewModel(GetCategoriesPagerUseCase(server), ObserveAppConfigUseCase(server), SavedStateHandle(mapOf(*saved)))
        // Unconfined on the same scheduler, so the collectors see each emission at once while the
        // view model's own work still waits for time to advance.
        val collecting = UnconfinedTestDispatcher(testScheduler)
        // backgroundScope cancels both collectors when the test ends.
        backgroundScope.launch(collecting) { viewModel.effect.toList(effects) }
        backgroundScope.launch(collecting) { viewModel.categories.collectLatest { presenter.collectFrom(it) } }
        // Lets the first page and the config load before the test starts tapping.
        advanceUntilIdle()
        return viewModel
    }

    @Test fun singleShopOpensCatalogOnlyWithProducts() = runTest {
        val viewModel = viewModel()
        // Example: Groceries has 2 children, so it opens a sub-category. Fruit is a leaf with 5
        // products, so it opens the catalog with single-shop defaults. Vegetables is a leaf with 0
        // products, so it gives the no-products effect.
        listOf(Category(1, "Groceries", 12, 3, 2), Category(2, "Fruit", 5, 2, 0), Category(3, "Vegetables", 0, 1, 0))
            .forEach(viewModel::onCategoryClick)
        advanceUntilIdle()
        assertEquals(listOf(CategoriesUiEffect.NavigateToSubCategory(1, "Groceries"), NavigateToCatalog(2, "Fruit"), CategoriesUiEffect.ShowNoProducts), effects)
    }

    @Test fun multiShopOpensTheTabsThatHaveItems() = runTest {
        val viewModel = viewModel { getJSONObject("config").put("appMode", "MULTI_SHOP") }
        // Vegetables, with a null products count and 1 market, gets only the markets tab and opens
        // on it. Toys, with 0 of each, gets no tabs and the empty state.
        listOf(Category(3, "Vegetables", null, 1, 0), Category(5, "Toys", 0, 0, 0)).forEach(viewModel::onCategoryClick)
        advanceUntilIdle()
        // Positional arguments: products tab off, markets tab on, initial tab Markets, empty state
        // off.
        val markets = NavigateToCatalog(3, "Vegetables", false, true, CatalogTab.Markets, false)
        assertEquals(listOf(markets, NavigateToCatalog(5, "Toys", false, false, CatalogTab.Products, true)), effects)
    }

    @Test fun searchAppliesOnlyTheLastQueryAfter500msAndClosingClearsIt() = runTest {
        val viewModel = viewModel()
        viewModel.onEvent(ToggleSearch)
        viewModel.onEvent(QueryChanged("Gro"))
        // Example: "Gro" at 0 ms and "toy" at 300 ms. At 700 ms only 400 ms have passed since
        // "toy", so the list is still the unfiltered root; "Gro" is never applied.
        advanceTimeBy(300)
        viewModel.onEvent(QueryChanged("toy"))
        advanceTimeBy(400)
        assertEquals(listOf("Groceries", "Books", "Toys"), titles)
        advanceUntilIdle()
        assertEquals(listOf("Toys"), titles)
        // Closing search clears the query and reloads the three unfiltered root categories.
        viewModel.onEvent(ToggleSearch)
        advanceUntilIdle()
        assertEquals(3, titles.size)
        assertEquals("", viewModel.state.value.query)
    }

    @Test fun emptyParentTakesItsTitleAndNavigatesOnce() = runTest {
        // The title comes from the parent loaded from the server, which replaces the saved
        // argument "saved".
        val viewModel = viewModel("categoryId" to 4, "title" to "saved")
        assertEquals("Books", viewModel.state.value.title)
        // Two reports of the same empty list still give one navigation, and fromEmptyList is set
        // so that the screen removes itself.
        repeat(2) { viewModel.onEmptyListAfterLoad() }
        advanceUntilIdle()
        assertEquals(listOf(NavigateToCatalog(4, "Books", fromEmptyList = true)), effects)
    }
}
