// Stand-in for a task's completion listener.
package tasks;

public interface TaskCompleteListener {
    void onComplete(PendingTask task);
}
