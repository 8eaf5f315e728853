package com.brirara.android;

/**
 * Provides callbacks for successful or unsuccessful 3DS v2 authentication flow.
 */
public interface CompletionListener {
    /**
     * The 3DS v2 authentication process complete.
     */
    void onSuccess();

    /**
     * An error occurred during authentication process.
     *
     * @param exception Exception, describing error reason
     */
    void onError(Exception exception);
}
