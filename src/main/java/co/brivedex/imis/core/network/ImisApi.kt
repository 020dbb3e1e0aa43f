package co.brivedex.imis.core.network

import co.brivedex.imis.core.config.domain.AppConfig
import co.brivedex.imis.feature.catalog.domain.model.CategoryPage
import coroutines.SuspendedContinuation
import http.ApiCall
import kotlinx.coroutines.suspendCancellableCoroutine
import net.renladex.CoroutineCallback
import tasks.PendingTask

/** The shop server's API. Pages start at 1; a null parent asks for the root categories. */
interface ImisApi {
    fun appConfig(): ApiCall<AppConfig>

    fun categories(parentId: Int?, filter: String?, page: Int, pageSize: Int): ApiCall<CategoryPage>

    fun cartCount(): ApiCall<Int>
}

/** The body; a response that is not successful throws retrofit2.HttpException. */
suspend fun <T> ApiCall<T>.await(): T =
    suspendCancellableCoroutine { enqueue(CoroutineCallback(SuspendedContinuation(it))) }

suspend fun <T> PendingTask<T>.await(): T =
    suspendCancellableCoroutine { addOnCompleteListener(CoroutineCallback(SuspendedContinuation(it))) }
