/*
 * Wraps host-supplied data in opaque holders: the outer class cannot be instantiated, and Token
 * keeps its JSON private with no public accessor.
 */
package com.brirara.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values a host app hands to the SDK without the SDK's API exposing their content.
 */
public final class AuthTokens {

    private AuthTokens() {
    }

    /**
     * The 3DS data of a transaction, as the JSON text the host app got for it. The SDK reads it
     * back, normalised, through {@link AppUtils#readToken}, which looks up {@code a()} by name;
     * text that is not a JSON object fails there.
     */
    public static final class Token {
        private final String json;

        public Token(String json) {
            this.json = json;
        }

        private String a() throws JSONException {
            // Parsing and re-serialising drops whitespace, so equal objects written differently
            // read back alike.
            return new JSONObject(json).toString();
        }
    }
}
