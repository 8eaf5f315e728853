/*
 * Defines five warnings, each pairing its id string with a string resource id for its message and
 * a severity; SW04 is the only MEDIUM one and the rest are HIGH.
 */
package com.brirara.android;

enum Warnings {
    SW01("SW01", StringIds.WARNING_SW01, Warning.Severity.HIGH),
    SW02("SW02", StringIds.WARNING_SW02, Warning.Severity.HIGH),
    SW03("SW03", StringIds.WARNING_SW03, Warning.Severity.HIGH),
    SW04("SW04", StringIds.WARNING_SW04, Warning.Severity.MEDIUM),
    SW05("SW05", StringIds.WARNING_SW05, Warning.Severity.HIGH);

    String id;
    int messageId;
    Warning.Severity severity;

    Warnings(String id, int messageId, Warning.Severity severity) {
        this.id = id;
        this.messageId = messageId;
        this.severity = severity;
    }

    public String getId() {
        return id;
    }

    public int getMessageId() {
        return messageId;
    }

    public Warning.Severity getSeverity() {
        return severity;
    }
}
