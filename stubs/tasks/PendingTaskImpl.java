// Stand-in for a task that its producer completes with a result, an exception or a cancel.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class PendingTaskImpl<T> implements PendingTask<T> {
    public boolean canceled;
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<TaskCompleteListener> listeners = new ArrayList<>();

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public synchronized void addOnCompleteListener(TaskCompleteListener listener) {
        if (complete) listener.onComplete(this);
        else listeners.add(listener);
    }

    public void setResult(T result) {
        this.result = result;
        complete();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        complete();
    }

    public void cancel() {
        canceled = true;
        complete();
    }

    private synchronized void complete() {
        complete = true;
        for (TaskCompleteListener listener : listeners) listener.onComplete(this);
        listeners.clear();
    }
}
