/*
 * Handles a challenge WebView's string-URL callbacks with BaseWebViewClient's submitChallenge and
 * createSkippedResponse: a URL with the challenge submission prefix, matched without regard to
 * case, is submitted, data:text/html and data:image/ URLs load normally, and every other request
 * gets the skipped response. shouldOverrideUrlLoading always returns true, so the WebView never
 * navigates on its own and submissions reach the activity only through submitChallenge.
 */
package com.brirara.android;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Challenge WebView Client: the callbacks that take the URL as a string, which WebView calls below
 * API level 21. ChallengeWebViewClient adds the newer ones.
 */
class LegacyChallengeWebViewClient extends BaseWebViewClient {
    /**
     * Takes BaseWebViewClient's simple name, so this class's log lines carry the base class's tag.
     */
    private static final String TAG = BaseWebViewClient.class.getSimpleName();

    public LegacyChallengeWebViewClient(AuthenticateActivity authenticateActivity) {
        super(authenticateActivity);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        final String lowerCaseUrl = url.toLowerCase();

        if (lowerCaseUrl.startsWith("https://emv3ds/challenge")) {
            LogUtil.logInfo(TAG, "Processing HTML challenge submission");

            submitChallenge(url);
        } else if (lowerCaseUrl.startsWith("data:text/html") || lowerCaseUrl.startsWith("data:image/")) {
            // SDK should load it
            return null;
        }

        // Submissions fall through to here as well and get the skipped response after being
        // submitted.
        return createSkippedResponse(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().startsWith("https://emv3ds/challenge")) {

            LogUtil.logInfo(TAG, "Processing HTML challenge submission");

            submitChallenge(url);
        } else {

            LogUtil.logInfo(TAG, "*************SKIPPED LOADING URL****************");
            LogUtil.logInfo(TAG, url);
        }

        return true;

    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }
}
