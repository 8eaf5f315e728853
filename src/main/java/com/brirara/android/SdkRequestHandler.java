/*
 * Declares two operations, each reporting its outcome through the listener passed with it.
 */
package com.brirara.android;

public interface SdkRequestHandler {
    void handleAuthentication(SdkConfig sdkConfig, CompletionListener completionListener);

    void handleResult(AuthenticateSpec authenticateSpec, AuthListener authListener);

}
