/*
 * Unchecked, so callers need not declare it; it keeps only a message, with no cause.
 */
package errors;

/**
 * A required argument is missing or has a value the SDK can not use.
 */
public class InvalidInputException extends RuntimeException {
    public InvalidInputException(String message) {
        super(message);
    }
}
