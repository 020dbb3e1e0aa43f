/*
 * Declares the shop server's calls and turns Retrofit calls and Play services tasks into
 * suspending functions. Each await suspends in a cancellable coroutine, passes the continuation to
 * a CoroutineCallback, and registers that callback as the call's or the task's listener.
 */
@file:Suppress("UNCHECKED_CAST") // CoroutineCallback implements the raw callback types.

package co.brivedex.imis.core.network

import co.brivedex.imis.core.config.domain.AppConfig
import co.brivedex.imis.feature.catalog.domain.model.CategoryPage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor
import kotlinx.coroutines.suspendCancellableCoroutine
import net.renladex.CoroutineCallback
import retrofit2.Call
import retrofit2.Callback

/** The shop server's API. Pages start at 1; a null parent asks for the root categories. */
interface ImisApi {
    fun appConfig(): Call<AppConfig>

    /**
     * The page size is sent with each call; the categories pager sends 20, starting from page 1.
     */
    fun categories(parentId: Int?, filter: String?, page: Int, pageSize: Int): Call<CategoryPage>

    /**
     * The body is the bare count; a 401 from this call is what the shell treats as an expired
     * session.
     */
    fun cartCount(): Call<Int>
}

/** The body; a response that is not successful throws retrofit2.HttpException. */
suspend fun <T> Call<T>.await(): T =
    suspendCancellableCoroutine { enqueue(CoroutineCallback(it) as Callback<T>) }

/** The task's listener runs where the task completes. */
suspend fun <T> Task<T>.await(): T =
    suspendCancellableCoroutine {
        addOnCompleteListener(Executor(Runnable::run), CoroutineCallback(it) as OnCompleteListener<T>)
    }
