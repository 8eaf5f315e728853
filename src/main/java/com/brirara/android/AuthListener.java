package com.brirara.android;

/**
 * Callback for receiving 3DS Authentication result.
 */
public interface AuthListener
{

	void onAuthenticated(com.brirara.android.AuthResponse response);

	void onChallengeRequired(com.brirara.android.AuthResponse response);

	void onFailed(com.brirara.android.AuthResponse response);

	void onCompleted(com.brirara.android.AuthResponse response);

	void onCancelled(com.brirara.android.AuthResponse response);
}
