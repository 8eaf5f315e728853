/*
 * Carries everything the challenge screen needs for one transaction. handleResult fills it, and
 * being Serializable it is read back from the activity intent's extras under transaction_context
 * in AuthenticateActivity.onCreate. Every field is a plain string with no checks, and unset fields
 * stay null.
 */
package com.brirara.android;

import java.io.Serializable;

class TransactionContext implements Serializable {

    /**
     * HTML that onCreate loads into the shared session WebView on a fresh start.
     */
    private String sessionPage;
    /**
     * The spec's server URL, or a fixed default when the spec gives none.
     */
    private String serverUrl;
    /**
     * Stored after AppUtils.readToken has normalised it.
     */
    private String threeDsData;
    /**
     * JSON text produced by ResultsPayload.toString.
     */
    private String sdkResults;
    private String cardId;
    private String userId;
    private String orderId;
    private String exchangeTransactionDetailsUrl;
    private String transactionResultUrl;
    private String downloadSdkVersion;
    /**
     * JSON text of a copy of the configuration parameters, with the challenge screen appearance
     * resolved to dark or light.
     */
    private String sdkConfig;
    /**
     * Set by handleResult to a fixed version string.
     */
    private String deviceInfoDataVersion;
    /**
     * Package name taken from the spec's activity.
     */
    private String appId;
    private String merchantAuthInfo;

    String getSessionPage() {
        return sessionPage;
    }

    void setSessionPage(String sessionPage) {
        this.sessionPage = sessionPage;
    }

    String getServerUrl() {
        return serverUrl;
    }

    void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getThreeDsData() {
        return threeDsData;
    }

    public void setThreeDsData(String threeDsData) {
        this.threeDsData = threeDsData;
    }

    String getSdkResults() {
        return sdkResults;
    }

    void setSdkResults(String sdkResults) {
        this.sdkResults = sdkResults;
    }

    String getCardId() {
        return cardId;
    }

    void setCardId(String cardId) {
        this.cardId = cardId;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    String getOrderId() {
        return orderId;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    String getExchangeTransactionDetailsUrl() {
        return exchangeTransactionDetailsUrl;
    }

    void setExchangeTransactionDetailsUrl(String exchangeTransactionDetailsUrl) {
        this.exchangeTransactionDetailsUrl = exchangeTransactionDetailsUrl;
    }

    String getTransactionResultUrl() {
        return transactionResultUrl;
    }

    void setTransactionResultUrl(String transactionResultUrl) {
        this.transactionResultUrl = transactionResultUrl;
    }

    public void setDownloadSdkVersion(String downloadSdkVersion) {
        this.downloadSdkVersion = downloadSdkVersion;
    }

    public String getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(String sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    String getDeviceInfoDataVersion() {
        return deviceInfoDataVersion;
    }

    void setDeviceInfoDataVersion(String deviceInfoDataVersion) {
        this.deviceInfoDataVersion = deviceInfoDataVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMerchantAuthInfo() {
        return merchantAuthInfo;
    }

    public void setMerchantAuthInfo(String merchantAuthInfo) {
        this.merchantAuthInfo = merchantAuthInfo;
    }
}
