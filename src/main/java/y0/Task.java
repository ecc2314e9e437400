package y0;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a request. A listener added before the task ends runs when it ends, one added
 * after runs at once.
 */
public class Task {

    private final List<g_2> successListeners = new ArrayList<>();

    private final List<f_2> failureListeners = new ArrayList<>();

    private boolean complete;

    private Object result;

    private Exception exception;

    public Task addOnSuccessListener(g_2 listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task addOnFailureListener(f_2 listener) {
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
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        if (exception == null) {
            for (g_2 listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (f_2 listener : failureListeners) {
                listener.onFailure(exception);
            }
        }
    }
}
