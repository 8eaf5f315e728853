package com.brirara.android;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

final class ChallengeWebViewClient extends ChallengeWebViewClient2 {

    private final static String TAG2 = ChallengeWebViewClient.class.getSimpleName();

    public ChallengeWebViewClient(AuthenticateActivity activity) {
        super(activity);
    }

    /**
     * Every request except data: HTML and images gets an empty response, so the page loads nothing
     * from the network. A submission URL is reported first and then answered empty too.
     */
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Lowercased before matching, so the query passed on from here is lowercase as well.
        String url = request.getUrl().toString().toLowerCase();
        if (url.startsWith("https://emv3ds/challenge")) {
            LogUtil.logInfo(TAG2, "Processing HTML challenge submission");
            submitChallenge(url);
        }
        else if (url.startsWith("data:text/html") || url.startsWith("data:image/")) {
            return null;
        }
        return createSkippedResponse(url);
    }

    /**
     * Always returns true, so navigation never leaves the page. Here the query keeps its original
     * case.
     */
    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.toLowerCase().startsWith("https://emv3ds/challenge")) {
            LogUtil.logInfo(TAG2, "Processing HTML challenge submission");
            submitChallenge(url);
        }
        else {
            LogUtil.logInfo(TAG2, "*************SKIPPED LOADING URL****************");
            LogUtil.logInfo(TAG2, url);
        }
        return true;
    }
}
