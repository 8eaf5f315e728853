/*
 * Adds a causing Throwable to ErrorInfo; details are always null because only the two-argument
 * super constructor is used.
 */
package errors;

/**
 * An error raised inside the SDK itself, with the exception that caused it.
 */
public class SdkError extends ErrorInfo {
    private final Throwable cause;

    public SdkError(String message, String code, Throwable cause) {
        super(message, code);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
