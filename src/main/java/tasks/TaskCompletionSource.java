/*
 * Creates its task up front and ends it with either a result or an exception, whichever comes
 * first.
 */
package tasks;

/**
 * The source of a task: it hands the task out and ends it once.
 */
public class TaskCompletionSource {

    private final Task task = new Task();

    public Task getTask() {
        return task;
    }

    public void setException(Exception exception) {
        task.finish(null, exception);
    }

    public void setResult(Object result) {
        task.finish(result, null);
    }
}
