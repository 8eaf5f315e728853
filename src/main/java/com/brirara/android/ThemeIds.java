package com.brirara.android;

/**
 * SDK-specific theme resource IDs.
 */
public final class ThemeIds {
    /**
     * Default SDK theme.
     */
    public final static int THEME = R.style.Theme_ThreeDS;
}
