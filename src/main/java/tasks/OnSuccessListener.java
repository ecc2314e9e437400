/*
 * The callback a Task calls with its result, which may be null, when it succeeds.
 */
package tasks;

/**
 * Listener for a task that succeeded.
 */
public interface OnSuccessListener {

    void onSuccess(Object result);
}
