/*
 * Immutable description of a failed authentication; the two-argument constructor leaves details
 * null, so readers of getDetails must allow for null.
 */
package errors;

/**
 * Describes why an authentication did not end normally: a description, optional details and an
 * error code.
 */
public class ErrorInfo {
    private final String description;
    private final String details;
    private final String code;

    public ErrorInfo(String description, String code) {
        this(description, null, code);
    }

    public ErrorInfo(String description, String details, String code) {
        this.description = description;
        this.details = details;
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getCode() {
        return code;
    }
}
