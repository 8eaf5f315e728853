/*
 * Shared base for the challenge web view clients, holding the activity they report submissions to.
 */
package com.brirara.android;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

abstract class BaseWebViewClient extends WebViewClient {

    private final static String TAG = BaseWebViewClient.class.getSimpleName();
    private AuthenticateActivity activity;

    BaseWebViewClient(AuthenticateActivity activity) {
        this.activity = activity;
    }

    /**
     * WebView callbacks may run off the main thread, so the submit is posted to the UI thread; the
     * URL's decoded query, or null when it has none, becomes the form result.
     */
    void submitChallenge(String url) {
        final Uri uri = Uri.parse(url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.sendChallengeMessage("submit", uri.getQuery());
            }
        });
    }

    WebResourceResponse createSkippedResponse(String url) {
        LogUtil.logInfo(TAG, "*************SKIPPED INTERCEPTED URL****************");
        LogUtil.logInfo(TAG, url);
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
