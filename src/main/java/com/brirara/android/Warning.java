package com.brirara.android;

/**
 * No setters exist. Only id is read, and ResultsPayload lists it under SW.
 */
public final class Warning {

    /**
     * Describes a level of a warning.
     */
    public enum Severity {
        /** A low severity. */
        LOW,

        /** A medium severity */
        MEDIUM,

        /** A high severity */
        HIGH
    }

    private String id;
    private String message;
    private Severity severity;

    public Warning(String id, String message, Severity severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }

    public String getId() {
        return id;
    }

}
