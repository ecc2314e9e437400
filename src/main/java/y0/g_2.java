package y0;

/**
 * Listener for a task that succeeded.
 */
public interface g_2 {

    void onSuccess(Object result);
}
