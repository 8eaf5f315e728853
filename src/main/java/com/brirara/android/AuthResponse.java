package com.brirara.android;

/**
 * Encapsulates the response from 3DS authentication.
 */
public class AuthResponse {
    private TransStatus transStatus;
    private String transactionId;
    private String serverTransId;
    private String cardholderInfo;
    private q6.a_2 authResult;

    public void setCardholderInfo(String cardholderInfo) {
        this.cardholderInfo = cardholderInfo;
    }

    public void setAuthResult(q6.a_2 authResult) {
        this.authResult = authResult;
    }

    public void setServerTransId(String serverTransId) {
        this.serverTransId = serverTransId;
    }

    public void setTransStatus(TransStatus transStatus) {
        this.transStatus = transStatus;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
