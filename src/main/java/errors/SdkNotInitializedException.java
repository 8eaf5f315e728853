/*
 * Unchecked exception, built only with both a message and a cause.
 */
package errors;

/**
 * A call that needs a finished initialisation came before it.
 */
public class SdkNotInitializedException extends RuntimeException {
    public SdkNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
