package net.renladex;

import results.ResultFailures;

import http.ApiCall;
import http.ApiCallback;
import http.ApiResponse;

import tasks.PendingTask;
import tasks.PendingTaskImpl;
import tasks.TaskCompleteListener;

import retrofit2.HttpException;

import coroutines.SuspendedContinuation;

public final class CoroutineCallback implements TaskCompleteListener, ApiCallback {
    public final SuspendedContinuation continuation;

    public CoroutineCallback(SuspendedContinuation continuation) {
        super();
        this.continuation = continuation;
    }

    @Override  // TaskCompleteListener
    public void onComplete(PendingTask task) {
        Exception exception = task.getException();
        // The exception is checked before the canceled flag, so a failed task always resumes with
        // a failure and never cancels.
        if(exception == null) {
            if(((PendingTaskImpl)task).canceled) {
                this.continuation.cancel(null);
            }
            else {
                Object result = task.getResult();
                // A success resumes with the bare result, while failures are wrapped by
                // createFailure.
                this.continuation.resumeWith(result);
            }
            return;
        }
        Object failure = ResultFailures.createFailure(exception);
        this.continuation.resumeWith(failure);
    }

    @Override  // ApiCallback
    public void onFailure(ApiCall call, Throwable t) {
        Object failure = ResultFailures.createFailure(t);
        this.continuation.resumeWith(failure);
    }

    @Override  // ApiCallback
    public void onResponse(ApiCall call, ApiResponse response) {
        SuspendedContinuation continuation = this.continuation;
        // Only a successful raw response yields the body. Any other response becomes an
        // HttpException failure that carries the response.
        if(response.raw.successful) {
            Object body = response.body;
            continuation.resumeWith(body);
        }
        else {
            Object failure = ResultFailures.createFailure(new HttpException(response));
            continuation.resumeWith(failure);
        }
    }
}
