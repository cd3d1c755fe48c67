/*
 * Carries the outcome of an SDK job to its ResultCallback. The code says which outcome it was,
 * success is a separate flag, the message is user-facing text that is never null, and data is the
 * payload. The message-id constructors resolve the text through ResUtils, so they need the SDK
 * context to be set up.
 */
package cn.m4399.operate.support;

/**
 * The outcome of a job: a code, a success flag, a message for the user and the data.
 */
public class AlResult<T> {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = -1;
    /** A request that never got an answer from the server (no connection, timeout, I/O error). */
    public static final int CODE_NETWORK_ERROR = -2;

    /**
     * Shared raw-typed instances with no data and an empty message, so callers of any result type
     * can pass them.
     */
    public static final AlResult OK = new AlResult(CODE_OK, true, "");
    public static final AlResult BAD = new AlResult(CODE_FAILED, false, "");

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        // A null message becomes an empty string, so message() never returns null.
        this.message = message == null ? "" : message;
        this.data = data;
    }

    public AlResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public AlResult(int code, boolean success, int messageId) {
        this(code, success, ResUtils.getString(messageId));
    }

    public AlResult(int code, boolean success, int messageId, T data) {
        this(code, success, ResUtils.getString(messageId), data);
    }

    /**
     * Keeps the code, flag and message of the other result and swaps in new data.
     */
    public AlResult(AlResult<?> other, T data) {
        this(other.code, other.success, other.message, data);
    }

    /** The outcome of another result, for a caller that expects data of another type: no data. */
    public AlResult(AlResult<?> other) {
        this(other.code, other.success, other.message, null);
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public boolean isSuccess() {
        return success();
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    public boolean isNetworkError() {
        // True only for code -2; a plain failure with code -1 is not a network error.
        return code == CODE_NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
