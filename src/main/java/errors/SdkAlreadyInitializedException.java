/*
 * Unchecked exception, built only with both a message and a cause.
 */
package errors;

/**
 * Initialisation was asked for a second time.
 */
public class SdkAlreadyInitializedException extends RuntimeException {
    public SdkAlreadyInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
