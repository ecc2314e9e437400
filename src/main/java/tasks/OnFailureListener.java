/*
 * The callback a Task calls with its exception when it ends in failure.
 */
package tasks;

/**
 * Listener for a task that failed.
 */
public interface OnFailureListener {

    void onFailure(Exception e);
}
