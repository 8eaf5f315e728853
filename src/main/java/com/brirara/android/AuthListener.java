/*
 * Declares one callback per outcome (authenticated, challenge required, failed, completed,
 * cancelled), and each is handed an AuthResponse carrying the details.
 */
package com.brirara.android;

/**
 * Callback for receiving 3DS Authentication result.
 */
public interface AuthListener
{

	void onAuthenticated(AuthResponse response);

	void onChallengeRequired(AuthResponse response);

	void onFailed(AuthResponse response);

	void onCompleted(AuthResponse response);

	void onCancelled(AuthResponse response);
}
