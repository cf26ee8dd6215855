/*
 * Wraps a service call's outcome so that callers check isSuccess before they read the data or the
 * message.
 */
package kd.taxc.bdtaxr.common.dto;

/**
 * The outcome of a service call: success or failure, its data and a message.
 */
public class TaxResult<T> {

    private boolean success;

    private T data;

    private String message;

    public TaxResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    /**
     * A success carries no message.
     */
    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data, null);
    }

    /**
     * A failure carries null data, so getData on it returns null.
     */
    public static <T> TaxResult<T> fail(String message) {
        return new TaxResult<>(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
