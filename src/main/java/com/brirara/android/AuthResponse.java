/*
 * Mutable holder for the outcome of one authentication: a status, two transaction identifiers,
 * cardholder text and an optional error. Every field starts as null and is filled only through the
 * setters, which neither validate nor copy their arguments. A listener receives one instance and
 * reads it through the getters.
 */
package com.brirara.android;

import errors.ErrorInfo;

/**
 * Encapsulates the response from 3DS authentication.
 */
public class AuthResponse {
    private TransStatus transStatus;
    /**
     * Kept apart from serverTransId; nothing here links or checks the two identifiers against each
     * other.
     */
    private String transactionId;
    private String serverTransId;
    private String cardholderInfo;
    /**
     * Set only when the flow ended in an error; the getter's null means no error was recorded.
     */
    private ErrorInfo authResult;

    public void setCardholderInfo(String cardholderInfo) {
        this.cardholderInfo = cardholderInfo;
    }

    public void setAuthResult(ErrorInfo authResult) {
        this.authResult = authResult;
    }

    public void setServerTransId(String serverTransId) {
        this.serverTransId = serverTransId;
    }

    /**
     * Null is accepted, and getTransStatus then returns null as well.
     */
    public void setTransStatus(TransStatus transStatus) {
        this.transStatus = transStatus;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public TransStatus getTransStatus() {
        return transStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getServerTransId() {
        return serverTransId;
    }

    public String getCardholderInfo() {
        return cardholderInfo;
    }

    /**
     * The error that ended the authentication, or null when there was none.
     */
    public ErrorInfo getAuthResult() {
        return authResult;
    }
}
