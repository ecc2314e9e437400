/*
 * Keeps one exit callback that the whole process shares and that any thread can read.
 */
package core;

/**
 * Holds the game's exit callback for the whole process.
 */
public class CallbackHolder {

    private static final CallbackHolder INSTANCE = new CallbackHolder();

    /**
     * Volatile, so a callback set on the game's thread is seen by whichever thread calls it; null
     * means none is set.
     */
    private volatile ExitCallback callback;

    public static CallbackHolder getInstance() {
        return INSTANCE;
    }

    public ExitCallback getCallback() {
        return callback;
    }

    public void setCallback(ExitCallback callback) {
        this.callback = callback;
    }
}
