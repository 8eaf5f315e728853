/*
 * Keeps only the last AuthListener call: every method overwrites both fields, so tests read them
 * after a single expected callback.
 */
package com.brirara.android;

/**
 * An AuthListener that keeps which method was called last and with what.
 */
final class Recorder implements AuthListener {
    /**
     * Null until a callback arrives, which is what tests wait on.
     */
    String method;
    AuthResponse response;

    private void record(String name, AuthResponse r) {
        method = name;
        response = r;
    }

    public void onAuthenticated(AuthResponse r) { record("onAuthenticated", r); }
    public void onChallengeRequired(AuthResponse r) { record("onChallengeRequired", r); }
    public void onFailed(AuthResponse r) { record("onFailed", r); }
    public void onCompleted(AuthResponse r) { record("onCompleted", r); }
    public void onCancelled(AuthResponse r) { record("onCancelled", r); }
}
