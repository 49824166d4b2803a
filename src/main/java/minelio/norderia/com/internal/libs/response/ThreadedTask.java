package minelio.norderia.com.internal.libs.response;

import android.content.Context;

/**
 * A task whose work is {@link #compute()}. It can run on a thread of its own ({@link #start()}),
 * on any thread that runs it as a {@link Runnable}, or on the calling thread
 * ({@link #executeSync()}). When it runs asynchronously, the callback gets the result on the main
 * thread unless the task was cancelled.
 *
 * @param <A> the argument the task works on
 * @param <R> the result it gives
 */
public abstract class ThreadedTask<A, R> extends TaskState implements Runnable {
    protected A arg;
    private Context context;
    private AsyncOperation.ResponseCallback<R> callback;
    private AsyncOperation.ResponseCallback<Object> listener;
    private long delay;
    private R result;

    public ThreadedTask(A arg) {
        this.arg = arg;
    }

    public ThreadedTask(Context context, A arg) {
        this.context = context;
        this.arg = arg;
    }

    public ThreadedTask(Context context, A arg, AsyncOperation.ResponseCallback<R> callback) {
        this(context, arg);
        this.callback = callback;
    }

    protected abstract R compute();

    public ThreadedTask<A, R> setCallback(AsyncOperation.ResponseCallback<R> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Gets each value handed to {@link #publishProgress(Object)}, on the main thread.
     */
    public void setListener(AsyncOperation.ResponseCallback<Object> listener) {
        this.listener = listener;
    }

    /**
     * Waits this many milliseconds before the work when the task is started.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Starts the task on a background thread.
     */
    public void start() {
        running = true;
        TaskRunner.EXECUTOR.execute(this);
    }

    /**
     * Runs the task on the current thread and hands the result to the callback on the main
     * thread.
     */
    @Override
    public void run() {
        running = true;
        final R value;
        try {
            if (delay > 0) {
                Thread.sleep(delay);
            }
            value = cancelled ? null : compute();
        } catch (InterruptedException e) {
            running = false;
            return;
        } catch (RuntimeException e) {
            running = false;
            throw e;
        }
        result = value;
        TaskRunner.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                running = false;
                AsyncOperation.ResponseCallback<R> target = callback;
                if (!cancelled && target != null) {
                    target.onResponse(value);
                }
            }
        });
    }

    /**
     * Runs the work on the calling thread and returns its result; the callback is not called.
     */
    public R executeSync() {
        running = true;
        try {
            result = compute();
            return result;
        } finally {
            running = false;
        }
    }

    /**
     * Hands an intermediate value to {@link #onProgressUpdate(Object)} on the main thread.
     */
    protected void publishProgress(final Object progress) {
        TaskRunner.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    /**
     * Called on the main thread for each published progress value; hands it to the listener by
     * default.
     */
    protected void onProgressUpdate(Object progress) {
        AsyncOperation.ResponseCallback<Object> target = listener;
        if (target != null) {
            target.onResponse(progress);
        }
    }

    /**
     * The result of the last run, or null.
     */
    public R getResult() {
        return result;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
