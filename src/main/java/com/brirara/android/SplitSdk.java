/*
 * Constructing it only creates a SplitSdkClientImpl and keeps it as its request handler.
 */
package com.brirara.android;

/**
 * No longer used.
 */
@Deprecated
public class SplitSdk {

    private SdkRequestHandler client;

    public SplitSdk() {
        this.client = new SplitSdkClientImpl();
    }
}
