// Stand-in for a suspended coroutine's handle, handing on to kotlinx-coroutines' CancellableContinuation.
package coroutines;

import kotlinx.coroutines.CancellableContinuation;

public final class SuspendedContinuation {
    private final CancellableContinuation<Object> continuation;

    @SuppressWarnings("unchecked")
    public SuspendedContinuation(CancellableContinuation<?> continuation) {
        this.continuation = (CancellableContinuation<Object>) continuation;
    }

    public void cancel(Throwable cause) {
        continuation.cancel(cause);
    }

    // A success is the bare value, a failure the boxed form from ResultFailures.
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
