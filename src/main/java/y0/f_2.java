package y0;

/**
 * Listener for a task that failed.
 */
public interface f_2 {

    void onFailure(Exception e);
}
