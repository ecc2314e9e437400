package y0;

/**
 * The source of a task: it hands the task out and ends it once.
 */
public class i_2 {

    private final Task task = new Task();

    public Task a() {
        return task;
    }

    public void b(Exception exception) {
        task.finish(null, exception);
    }

    public void c(Object result) {
        task.finish(result, null);
    }
}
