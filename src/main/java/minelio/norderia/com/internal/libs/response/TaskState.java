package minelio.norderia.com.internal.libs.response;

/**
 * Whether an {@link AsyncOperation} or a {@link ThreadedTask} is running and whether it was
 * cancelled.
 */
abstract class TaskState {
    volatile boolean running;
    volatile boolean cancelled;

    /**
     * Keeps a running operation's result from reaching the callback.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return running;
    }
}
