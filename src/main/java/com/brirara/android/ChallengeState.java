/*
 * Wraps the challenge WebView, fixed at construction, so one call puts it back to hidden and
 * empty.
 */
package com.brirara.android;

import android.view.View;
import android.webkit.WebView;

/**
 * The challenge view of an AuthenticateActivity, as far as a new challenge or a fresh start needs
 * it cleared.
 */
final class ChallengeState {

    private final WebView challengeView;

    ChallengeState(WebView challengeView) {
        this.challengeView = challengeView;
    }

    /**
     * Hides the challenge view and drops the page it showed.
     */
    void reset() {
        challengeView.setVisibility(View.GONE);
        // An empty document replaces the old page rather than only hiding it.
        challengeView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }
}
