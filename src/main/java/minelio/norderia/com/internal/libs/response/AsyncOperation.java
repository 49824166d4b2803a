package minelio.norderia.com.internal.libs.response;

import android.content.Context;

/**
 * Runs {@link #runInBackground()} on a background thread and hands its result to the callback on
 * the main thread. {@link #executeSync()} runs it on the calling thread and returns the result.
 *
 * @param <A> the argument the operation works on
 * @param <R> the result it gives
 */
public abstract class AsyncOperation<A, R> extends TaskState {

    /**
     * Receives the result of an operation on the main thread.
     */
    public interface ResponseCallback<T> {
        void onResponse(T response);
    }

    protected Context context;
    protected A arg;
    private ResponseCallback<R> callback;

    public AsyncOperation(Context context, A arg) {
        this.context = context;
        this.arg = arg;
    }

    public AsyncOperation(Context context, A arg, ResponseCallback<R> callback) {
        this(context, arg);
        this.callback = callback;
    }

    protected abstract R runInBackground();

    public void setCallback(ResponseCallback<R> callback) {
        this.callback = callback;
    }

    /**
     * Starts the operation on a background thread. The callback, if any, gets the result on the
     * main thread unless the operation was cancelled first.
     */
    public void execute() {
        running = true;
        cancelled = false;
        TaskRunner.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = runInBackground();
                } finally {
                    deliver(result);
                }
            }
        });
    }

    private void deliver(final R result) {
        TaskRunner.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                running = false;
                ResponseCallback<R> target = callback;
                if (!cancelled && target != null) {
                    target.onResponse(result);
                }
            }
        });
    }

    /**
     * Runs the operation on the calling thread and returns its result; the callback is not called.
     */
    public R executeSync() {
        running = true;
        try {
            return runInBackground();
        } finally {
            running = false;
        }
    }

    public Context getContext() {
        return context;
    }
}
