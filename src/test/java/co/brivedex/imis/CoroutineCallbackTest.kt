/*
 * Checks both await adapters. A Retrofit call gives its body, an HttpException for an error
 * status, or the exception from its own failure. A Task gives its result, a CancellationException
 * when canceled, or its own exception.
 */
package co.brivedex.imis

import co.brivedex.imis.core.network.await
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import shopserver.StandInShopServer

class CoroutineCallbackTest {
    @Test fun apiCallGivesBodyHttpErrorOrFailure() = runTest {
        val server = StandInShopServer(shopData())
        assertEquals(2, server.cartCount().await())
        // StandInShopServer answers 404 for category 99, which surfaces as an HttpException
        // carrying that code.
        assertEquals(404, (runCatching { server.categories(99, null, 1, 20).await() }.exceptionOrNull() as HttpException).code())
        // When the data file is missing, the call fails with FileNotFoundException, which reaches
        // the caller unwrapped.
        val missing = StandInShopServer(File("missing.json"))
        assertTrue(runCatching { missing.cartCount().await() }.exceptionOrNull() is FileNotFoundException)
    }

    @Test fun taskGivesResultCancelOrFailure() = runTest {
        assertEquals("done", Tasks.forResult("done").await())
        val canceled = Tasks.forCanceled<String>()
        // A canceled task fails the await with CancellationException instead of returning a value.
        assertTrue(runCatching { canceled.await() }.exceptionOrNull() is CancellationException)
        val failed = Tasks.forException<String>(IllegalStateException())
        assertTrue(runCatching { failed.await() }.exceptionOrNull() is IllegalStateException)
    }
}
