package com.brirara.android;

/**
 * SDK-specific layout resource IDs.
 *
 * See {@code /res/layout/} folder
 */
public final class LayoutIds {
    /**
     * auth layout
     */
    public final static int LAYOUT_AUTH = 2131427356;

    /**
     * progress spinner layout
     */
    public final static int LAYOUT_PROGRESS = 2131427365;
}
