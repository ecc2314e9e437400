/*
 * Holds one request's outcome and the listeners waiting for it; only TaskCompletionSource, in the
 * same package, ends it through finish. The lock guards just the complete flag and the queues.
 * Listeners always run outside the lock, on the thread that ends the task or the one that adds the
 * listener.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a request. A listener added before the task ends runs when it ends, one added
 * after runs at once.
 */
public class Task {

    private final List<OnSuccessListener> successListeners = new ArrayList<>();

    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    private boolean complete;

    private Object result;

    private Exception exception;

    public Task addOnSuccessListener(OnSuccessListener listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        // On an ended task that failed, a success listener is dropped without running; failure
        // listeners are dropped the same way on a task that succeeded.
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    void finish(Object result, Exception exception) {
        synchronized (this) {
            // A second finish is ignored, so the first result or exception stands.
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        if (exception == null) {
            for (OnSuccessListener listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(exception);
            }
        }
    }
}
