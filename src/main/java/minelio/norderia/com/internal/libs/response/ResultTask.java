package minelio.norderia.com.internal.libs.response;

import android.content.Context;

/**
 * An {@link AsyncOperation} whose work is {@link #compute()}.
 */
public abstract class ResultTask<A, R> extends AsyncOperation<A, R> {

    public ResultTask(Context context, A arg) {
        super(context, arg);
    }

    protected abstract R compute();

    @Override
    protected R runInBackground() {
        return compute();
    }
}
