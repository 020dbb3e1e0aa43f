/*
 * Pages a parent's child categories, optionally filtered, through Paging. Each load fetches one
 * page of 20 and passes the parent returned with it to onParentLoaded. It offers a next key only
 * while the server reports more items. Loads only append, and a refresh restarts from page 1.
 */
package co.brivedex.imis.feature.catalog.domain.usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import co.brivedex.imis.core.network.ImisApi
import co.brivedex.imis.core.network.await
import co.brivedex.imis.feature.catalog.domain.model.Category
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetCategoriesPagerUseCase @Inject constructor(private val api: ImisApi) {
    operator fun invoke(
        parentId: Int?,
        filter: String?,
        onParentLoaded: (String?, Category?) -> Unit,
    ): Flow<PagingData<Category>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) {
            object : PagingSource<Int, Category>() {
                /**
                 * Null makes a refresh start again at page 1 rather than near the current scroll
                 * position.
                 */
                override fun getRefreshKey(state: PagingState<Int, Category>): Int? = null

                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Category> = try {
                    // A null key means the first load or a refresh.
                    val page = params.key ?: 1
                    val result = api.categories(parentId, filter, page, PAGE_SIZE).await()
                    // Runs on every page, not only the first, so the callback receives the parent
                    // again with each appended page.
                    onParentLoaded(result.parent?.title, result.parent)
                    // Example: page 2 with hasMore true gives next key 3, and hasMore false ends
                    // the list. The previous key is always null, so the list never loads backward.
                    LoadResult.Page(result.items, null, if (result.hasMore) page + 1 else null)
                } catch (e: Exception) {
                    // Any failure, an HTTP error status included, becomes an error state that the
                    // list can retry instead of a crash.
                    LoadResult.Error(e)
                }
            }
        }.flow

    private companion object {
        const val PAGE_SIZE = 20
    }
}
