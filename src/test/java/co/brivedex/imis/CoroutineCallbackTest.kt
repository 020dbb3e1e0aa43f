package co.brivedex.imis

import co.brivedex.imis.core.network.await
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import shopserver.StandInShopServer
import tasks.PendingTaskImpl

class CoroutineCallbackTest {
    @Test fun apiCallGivesBodyHttpErrorOrFailure() = runTest {
        val server = StandInShopServer(shopData())
        assertEquals(2, server.cartCount().await())
        assertEquals(404, (runCatching { server.categories(99, null, 1, 20).await() }.exceptionOrNull() as HttpException).code())
        val missing = StandInShopServer(File("missing.json"))
        assertTrue(runCatching { missing.cartCount().await() }.exceptionOrNull() is FileNotFoundException)
    }

    @Test fun taskGivesResultCancelOrFailure() = runTest {
        assertEquals("done", PendingTaskImpl<String>().apply { setResult("done") }.await())
        val canceled = PendingTaskImpl<String>().apply { cancel() }
        assertTrue(runCatching { canceled.await() }.exceptionOrNull() is CancellationException)
        val failed = PendingTaskImpl<String>().apply { setException(IllegalStateException()) }
        assertTrue(runCatching { failed.await() }.exceptionOrNull() is IllegalStateException)
    }
}
