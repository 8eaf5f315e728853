/*
 * Plain carrier for everything an authentication request needs: the host activity, the user, card
 * and order identifiers, three server URLs, a threeDsData token and optional merchant data.
 * Callers fill it through the setters, and the getters return the stored references unchanged.
 * describe() builds a single-line text dump of all fields for logging.
 */
package com.brirara.android;

import android.app.Activity;

/**
 * Wraps the parameters of an authentication request.
 */
public class AuthenticateSpec {
    /**
     * Held as a direct reference; describe() prints it through the activity's own toString().
     */
    private Activity activity;
    private String userId;
    private String cardId;
    private String orderId;
    private String exchangeTransactionDetailsUrl;
    private String transactionResultUrl;
    private String splitSdkServerUrl;
    /**
     * Kept as a token object; only describe() converts it, through AppUtils.readToken.
     */
    private AuthTokens.Token threeDsData;
    /**
     * Optional, since nothing here checks it; describe() prints it under the shortened label mai.
     */
    private String merchantAuthInfo;

    /**
     * Returns a readable description of this spec.
     */
    String describe() {
        // Filled either with the token's text or with an error note, so describe() never throws on
        // account of the token.
        String threeDsDataString;

        try {
            threeDsDataString = AppUtils.readToken(threeDsData);
        } catch (Exception e) {
            // Any exception from readToken, including one caused by a null token, becomes part of
            // the description instead of propagating.
            threeDsDataString = "Error during converting ThreeDsData to JSON: " + e.getMessage();
        }

        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // value as ''.
        return "AuthenticateSpec{" +
                "activity=" + activity +
                ", userId='" + userId + '\'' +
                ", cardId='" + cardId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", exchangeTransactionDetailsUrl='" + exchangeTransactionDetailsUrl + '\'' +
                ", transactionResultUrl='" + transactionResultUrl + '\'' +
                ", splitSdkServerUrl='" + splitSdkServerUrl + '\'' +
                ", threeDsData=" + threeDsDataString +
                ", mai='" + merchantAuthInfo + '\'' +
                '}';
    }

    // getters
    public Activity getActivity() {
        return activity;
    }

    public String getCardId() {
        return cardId;
    }

    public String getExchangeTransactionDetailsUrl() {
        return exchangeTransactionDetailsUrl;
    }

    public String getMerchantAuthInfo() {
        return merchantAuthInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSplitSdkServerUrl() {
        return splitSdkServerUrl;
    }

    /**
     * Returns the same token that was set, with no conversion.
     */
    public AuthTokens.Token getThreeDsData() {
        return threeDsData;
    }

    public String getTransactionResultUrl() {
        return transactionResultUrl;
    }

    public String getUserId() {
        return userId;
    }

    // setters

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setExchangeTransactionDetailsUrl(String exchangeTransactionDetailsUrl) {
        this.exchangeTransactionDetailsUrl = exchangeTransactionDetailsUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSplitSdkServerUrl(String splitSdkServerUrl) {
        this.splitSdkServerUrl = splitSdkServerUrl;
    }

    public void setTransactionResultUrl(String transactionResultUrl) {
        this.transactionResultUrl = transactionResultUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * No validation; a null token is accepted, and describe() then reports the error from
     * readToken.
     */
    public void setThreeDsData(AuthTokens.Token threeDsData) {
        this.threeDsData = threeDsData;
    }

    public void setMerchantAuthInfo(String merchantAuthInfo) {
        this.merchantAuthInfo = merchantAuthInfo;
    }
}
