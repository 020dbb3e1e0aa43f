// Stand-in for the shop's server, which can't be had here: every answer is computed from a JSON data
// file, read afresh for each call. Its path is the system property imis.data (default below).
package shopserver

import co.brivedex.imis.core.config.domain.AppConfig
import co.brivedex.imis.core.config.domain.AppMode
import co.brivedex.imis.core.config.domain.BottomTab
import co.brivedex.imis.core.network.ImisApi
import co.brivedex.imis.feature.catalog.domain.model.Category
import co.brivedex.imis.feature.catalog.domain.model.CategoryPage
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.mock.Calls

/**
 * Answers each ImisApi call from a JSON file, read and parsed when the deferred Retrofit mock call
 * runs. Code 200 wraps the computed body, other codes give an error response with an empty body,
 * and an exception while reading or computing gives a failed call. Category pages start at page 1.
 */
class StandInShopServer(private val file: File) : ImisApi {
    override fun appConfig() = answer<AppConfig> { data ->
        val config = data.getJSONObject("config")
        val tabs = config.getJSONArray("bottomTabs").objects()
            .map { BottomTab(it.getString("type"), it.getString("route"), it.optString("title")) }
        200 to AppConfig(
            AppMode.valueOf(config.getString("appMode")), tabs, config.getBoolean("favoritesEnabled"),
            config.getBoolean("wholesalePricing"), config.getBoolean("showProductMarketTitle"),
        )
    }

    override fun categories(parentId: Int?, filter: String?, page: Int, pageSize: Int) = answer<CategoryPage> { data ->
        val all = data.getJSONArray("categories").objects()
        fun JSONObject.parentId() = if (isNull("parent")) null else getInt("parent")
        fun JSONObject.toCategory() = Category(
            getInt("id"), getString("title"), opt("productsCount") as? Int, opt("marketsCount") as? Int,
            all.count { it.parentId() == getInt("id") },
        )
        val parent = parentId?.let { id -> all.find { it.getInt("id") == id } ?: return@answer 404 to null }
        val children = all.filter {
            it.parentId() == parentId && (filter == null || it.getString("title").contains(filter, ignoreCase = true))
        }
        val items = children.drop((page - 1) * pageSize).take(pageSize).map { it.toCategory() }
        200 to CategoryPage(parent?.toCategory(), items, hasMore = children.size > page * pageSize)
    }

    override fun cartCount() = answer<Int> { data ->
        if (data.getBoolean("sessionValid")) 200 to data.getJSONObject("cart").getInt("count") else 401 to null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> answer(compute: (JSONObject) -> Pair<Int, Any?>) = Calls.defer {
        val (code, body) = try {
            compute(JSONObject(file.readText()))
        } catch (e: Exception) {
            return@defer Calls.failure<T>(e)
        }
        Calls.response(if (code == 200) Response.success(body as T) else Response.error(code, "".toResponseBody()))
    }

    private fun org.json.JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}

@Module
@InstallIn(SingletonComponent::class)
object StandInShopServerModule {
    @Provides
    @Singleton
    fun imisApi(): ImisApi = StandInShopServer(File(System.getProperty("imis.data", "stubs/shop-data.json")))
}
