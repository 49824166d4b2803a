package minelio.norderia.com.internal.libs.response;

/**
 * The outcome of an operation: a value when it succeeded, or an error.
 *
 * @param <V> the value type
 * @param <E> the error type
 */
public abstract class Result<V, E> {
    protected boolean success;
    protected V value;
    protected E error;

    protected Result() {
    }

    /**
     * A successful result holding the value.
     */
    protected Result(V value) {
        this.success = true;
        this.value = value;
    }

    /**
     * A result that succeeded only when there is no error.
     */
    protected Result(E error, V value) {
        this.success = error == null && value != null;
        this.error = error;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public V getResult() {
        return value;
    }

    public E getError() {
        return error;
    }
}
