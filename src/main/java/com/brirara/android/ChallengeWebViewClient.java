/*
 * Filters what the challenge web view may load: requests whose URL starts, ignoring case, with the
 * fixed challenge-submission prefix become submit messages, inline HTML and image data URLs load
 * normally, and every other request gets an empty response.
 */
package com.brirara.android;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

final class ChallengeWebViewClient extends LegacyChallengeWebViewClient {

    private final static String TAG = ChallengeWebViewClient.class.getSimpleName();

    public ChallengeWebViewClient(AuthenticateActivity activity) {
        super(activity);
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Lowercased for matching only, so the query passed on keeps its original case.
        String url = request.getUrl().toString();
        String lowerCaseUrl = url.toLowerCase();
        // A matching request is submitted and then still answered with the empty response below.
        if (lowerCaseUrl.startsWith("https://emv3ds/challenge")) {
            LogUtil.logInfo(TAG, "Processing HTML challenge submission");
            submitChallenge(url);
        }
        else if (lowerCaseUrl.startsWith("data:text/html") || lowerCaseUrl.startsWith("data:image/")) {
            // Returning null lets the WebView load these data URLs itself.
            return null;
        }
        return createSkippedResponse(url);
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.toLowerCase().startsWith("https://emv3ds/challenge")) {
            LogUtil.logInfo(TAG, "Processing HTML challenge submission");
            submitChallenge(url);
        }
        else {
            LogUtil.logInfo(TAG, "*************SKIPPED LOADING URL****************");
            LogUtil.logInfo(TAG, url);
        }
        // Always true, so the WebView never navigates on its own.
        return true;
    }
}
