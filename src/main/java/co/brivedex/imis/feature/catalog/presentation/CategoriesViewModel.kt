/*
 * Pages the categories under an optional parent category taken from saved state, filters them with
 * a debounced search query, and turns clicks into one-shot navigation effects. Each new search key
 * restarts the pager through flatMapLatest. The pager's parent callback writes the resolved title
 * and parent into the UI state. App config is watched in the background to set a multi-shop flag,
 * which navigateToCatalog reads to choose its effect, and a flag shared by the empty-list handler
 * and the search events limits empty-parent navigation to one send per search key.
 */
package co.brivedex.imis.feature.catalog.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import co.brivedex.imis.core.config.domain.ObserveAppConfigUseCase
import co.brivedex.imis.core.config.domain.supportsCatalogMarketTab
import co.brivedex.imis.feature.catalog.domain.model.Category
import co.brivedex.imis.feature.catalog.domain.model.resolveCategoryCatalogTabs
import co.brivedex.imis.feature.catalog.domain.model.hasSubcategories
import co.brivedex.imis.feature.catalog.domain.usecase.GetCategoriesPagerUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CategoriesViewModel @Inject constructor(
    private val getCategoriesPagerUseCase: GetCategoriesPagerUseCase,
    observeAppConfigUseCase: ObserveAppConfigUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A null parentId means the top-level list, so parent title updates and empty-list navigation
     * are skipped.
     */
    private val parentId: Int? = savedStateHandle.get<Int>("categoryId")
    /**
     * Only the config collector sets this, so a click before the first config emission takes the
     * non-multi-shop path.
     */
    private var isMultiShopMode = false
    private val initialTitle: String? =
        savedStateHandle.get<String>("title")?.takeIf { it.isNotBlank() }

    init {
        // A null config or app mode leaves the flag false because of the == true comparison.
        observeAppConfigUseCase()
            .onEach { config ->
                isMultiShopMode = config?.appMode?.supportsCatalogMarketTab() == true
            }
            .launchIn(viewModelScope)
    }

    private val _state = MutableStateFlow(
        value = CategoriesUiState(
            title = initialTitle,
        ),
    )
    val state = _state.asStateFlow()

    /**
     * The buffer keeps effects sent before the UI starts collecting, and receiveAsFlow hands each
     * effect to a single collector.
     */
    private val _effect = Channel<CategoriesUiEffect>(Channel.BUFFERED)
    val effect = _effect.receiveAsFlow()

    /**
     * Null means no filter, and QueryChanged maps blank text to null, so a blank search and a
     * closed search load the same list.
     */
    private val _searchKey = MutableStateFlow<String?>(null)

    private var filterDebounceJob: Job? = null

    /** جلوگیری از ناوبری تکراری وقتی دستهٔ والد زیردسته‌ای ندارد. */
    private var emptyParentHandled = false

    /**
     * cachedIn keeps the loaded pages in viewModelScope, so a new collector reuses them instead of
     * reloading.
     */
    val categories = _searchKey.flatMapLatest { query ->
        getCategoriesPagerUseCase(
            parentId = parentId,
            filter = query,
            onParentLoaded = { parentTitle, parent ->
                if (parentId != null) {
                    // If the parent has no title, the title from the navigation arguments is kept.
                    _state.update {
                        it.copy(
                            title = parentTitle ?: initialTitle,
                            parentCategory = parent,
                        )
                    }
                }
            },
        )
    }.cachedIn(viewModelScope)

    /**
     * فقط وقتی لیست فرزند صفر آیتم باشد و جستجویی فعال نباشد اجرا می‌شود.
     * اگر فرزند دارد هیچ‌کاری نکن.
     */
    fun onEmptyListAfterLoad() {
        if (emptyParentHandled || parentId == null || _searchKey.value != null) return
        // Returning before the flag is set lets a later call navigate once the parent has loaded.
        val parent = _state.value.parentCategory ?: return
        if (parent.hasSubcategories()) return
        emptyParentHandled = true
        viewModelScope.launch { navigateToCatalog(parent, fromEmptyList = true) }
    }

    fun onEvent(event: CategoriesUiEvent) {
        when (event) {
            CategoriesUiEvent.Load -> Unit

            CategoriesUiEvent.ToggleSearch -> {
                // Cancelling the pending debounce stops a query typed just before closing from
                // reapplying a filter.
                filterDebounceJob?.cancel()
                _state.update { current ->
                    if (current.isSearchVisible) {
                        // Clearing the flag lets the unfiltered list trigger empty-parent
                        // navigation again.
                        emptyParentHandled = false
                        _searchKey.value = null
                        current.copy(query = "", isSearchVisible = false)
                    } else {
                        current.copy(isSearchVisible = true)
                    }
                }
            }

            is CategoriesUiEvent.QueryChanged -> {
                _state.update { it.copy(query = event.query) }
                filterDebounceJob?.cancel()
                // Every keystroke restarts the 500 ms wait, so typing "a" then "ab" quickly
                // applies only "ab".
                filterDebounceJob = viewModelScope.launch {
                    delay(500L)
                    emptyParentHandled = false
                    _searchKey.value = event.query.takeIf { query -> query.isNotBlank() }
                }
            }
        }
    }

    /** کلیک کاربر: اگر فرزند دارد drill-down، وگرنه ناوبری به کاتالوگ. */
    fun onCategoryClick(category: Category) {
        viewModelScope.launch {
            if (category.hasSubcategories()) {
                _effect.send(
                    CategoriesUiEffect.NavigateToSubCategory(
                        category.id,
                        category.title,
                    ),
                )
            } else {
                navigateToCatalog(category)
            }
        }
    }

    /** ارسال Effect ناوبری به کاتالوگ، یا نبود محصول وقتی حالت چندفروشگاهی فعال نیست. */
    private suspend fun navigateToCatalog(
        category: Category,
        fromEmptyList: Boolean = false,
    ) {
        // A missing product count counts as zero.
        val productsCount = category.productsCount ?: 0
        // Without multi-shop mode, a count of 3 navigates to the catalog, while 0 or null shows
        // ShowNoProducts instead.
        if (!isMultiShopMode) {
            val effect = if (productsCount > 0) {
                CategoriesUiEffect.NavigateToCatalog(
                    categoryId = category.id,
                    title = category.title,
                    fromEmptyList = fromEmptyList,
                )
            } else {
                CategoriesUiEffect.ShowNoProducts
            }
            _effect.send(effect)
            return
        }
        // In multi-shop mode a navigation effect is always sent, and its tab visibility and
        // starting tab come from the product and market counts.
        val tabs = resolveCategoryCatalogTabs(
            productsCount = productsCount,
            marketsCount = category.marketsCount,
        )
        _effect.send(
            CategoriesUiEffect.NavigateToCatalog(
                categoryId = category.id,
                title = category.title,
                showProductsTab = tabs.showProductsTab,
                showMarketsTab = tabs.showMarketsTab,
                initialTab = tabs.initialTab,
                showEmptyOnCategoryScreen = tabs.showEmpty,
                fromEmptyList = fromEmptyList,
            ),
        )
    }
}
