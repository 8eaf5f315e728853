package com.brirara.android;

import java.io.Serializable;

/**
 * Serializable because it travels as the transaction_context intent extra. JSON values such as
 * sdkConfig and sdkResults are held as serialized strings.
 */
class TransactionContext implements Serializable {

    private String sessionId;
    private String serverUrl;
    private String threeDsData;
    private String sdkResults;
    private String applicationId;
    private String transactionId;
    private String deviceParams;
    private String requestorId;
    private String messageVersion;
    private String sdkParams;
    private String sdkConfig;
    private String sdkVersion;
    private String contextJson;
    private String deviceInfo;

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    String getApplicationId() {
        return applicationId;
    }

    void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    String getTransactionId() {
        return transactionId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    String getDeviceParams() {
        return deviceParams;
    }

    void setDeviceParams(String deviceParams) {
        this.deviceParams = deviceParams;
    }

    String getRequestorId() {
        return requestorId;
    }

    void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }

    String getMessageVersion() {
        return messageVersion;
    }

    void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    /**
     * Stores into sdkParams whatever the parameter is called.
     */
    public void setSdkParams(String deviceInfo) {
        this.sdkParams = deviceInfo;
    }

    public String getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(String sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    String getSdkVersion() {
        return sdkVersion;
    }

    void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getContextJson() {
        return contextJson;
    }

    public void setContextJson(String contextJson) {
        this.contextJson = contextJson;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
