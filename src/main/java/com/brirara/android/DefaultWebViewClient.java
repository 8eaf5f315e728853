/*
 * Screens every load in a challenge WebView: URLs with the challenge submission prefix go to the
 * AuthenticateActivity as a "submit" message carrying the URL's query, data:text/html and
 * data:image/ URLs load normally, and anything else gets an empty body. The prefix match ignores
 * case through toLowerCase, but the query passed on keeps its original case.
 * shouldOverrideUrlLoading returns true on every path.
 */
package com.brirara.android;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Blocks loading of challenge page resources and forwards challenge submissions to the activity.
 */
class DefaultWebViewClient extends WebViewClient {

    private static final String TAG = DefaultWebViewClient.class.getSimpleName();
    /**
     * Used for runOnUiThread and sendChallengeMessage; it is never checked for null.
     */
    private AuthenticateActivity activity;

    public DefaultWebViewClient(AuthenticateActivity activity) {
        this.activity = activity;
    }

    /**
     * The action goes to the UI thread because shouldInterceptRequest is not called on it. Only
     * the query string is passed, which is null when the URL has none.
     */
    void submitChallengeResult(String url) {
        final Uri uri = Uri.parse(url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example a submission URL ending in ?otp=1234 sends "submit" with otp=1234.
                activity.sendChallengeMessage("submit", uri.getQuery());
            }
        });
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    /**
     * An empty text/html body stands in for the real resource, so nothing is fetched.
     */
    WebResourceResponse skipResponse(String url) {

        Log.d(TAG, "*************SKIPPED INTERCEPTED URL****************");
        Log.d(TAG, url);

        String mime = "text/html";
        String encoding = "utf-8";

        // An empty byte stream, so the WebView gets a valid response with no content.
        InputStream stream = new ByteArrayInputStream(new byte[] {});
        return new WebResourceResponse(mime, encoding, stream);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        String lowerUrl = url.toLowerCase();

        // A submission is forwarded and still answered with the empty response. Only
        // data:text/html and data:image/ URLs are left for the WebView to load, by returning null.
        if (lowerUrl.startsWith("https://emv3ds/challenge")) {
            submitChallengeResult(url);
        } else if (lowerUrl.startsWith("data:text/html") || lowerUrl.startsWith("data:image/")) {
            return null;
        }
        // For example an image from another host gets this empty body, and so does a submission
        // after it was forwarded.
        return skipResponse(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.toLowerCase().startsWith("https://emv3ds/challenge")) {
            submitChallengeResult(url);
        } else {
            Log.d(TAG, "*************SKIPPED LOADING URL****************");
            Log.d(TAG, url);
        }
        // Returning true cancels every navigation, including challenge submissions.
        return true;
    }
}
