/*
 * Bridges a Google Play Services Task and a Retrofit Call to a suspended coroutine continuation.
 * Each callback resumes the continuation with the delivered value or with a failure built by
 * createFailure. A cancelled task cancels the continuation instead.
 */
package net.renladex;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.ResultKt;

import kotlinx.coroutines.CancellableContinuation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class CoroutineCallback implements OnCompleteListener, Callback {
    public final CancellableContinuation continuation;

    public CoroutineCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override  // OnCompleteListener
    public void onComplete(Task task) {
        Exception exception = task.getException();
        if(exception == null) {
            // A task that ended without an exception may still have been cancelled, so this is
            // checked before its result is read.
            if(task.isCanceled()) {
                this.continuation.cancel(null);
            }
            else {
                this.continuation.resumeWith(task.getResult());
            }
            return;
        }
        this.continuation.resumeWith(ResultKt.createFailure(exception));
    }

    @Override  // Callback
    public void onFailure(Call call, Throwable t) {
        this.continuation.resumeWith(ResultKt.createFailure(t));
    }

    @Override  // Callback
    public void onResponse(Call call, Response response) {
        // Success means a 2xx status on the raw response. Any other status, such as 404, resumes
        // with an HttpException that carries the response.
        if(response.raw().isSuccessful()) {
            this.continuation.resumeWith(response.body());
        }
        else {
            this.continuation.resumeWith(ResultKt.createFailure(new HttpException(response)));
        }
    }
}
