// Stand-in for an asynchronous task: it completes once, then tells its listeners.
package tasks;

public interface PendingTask<T> {
    Exception getException();

    T getResult();

    void addOnCompleteListener(TaskCompleteListener listener);
}
