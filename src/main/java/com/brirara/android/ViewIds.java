/*
 * Re-exports layout and menu view IDs as public constants, so code outside the package, such as
 * the host example, can find the container and the challenge view with findViewById.
 */
package com.brirara.android;

/**
 * SDK-specific view and menu item IDs.
 *
 * See {@code /res/layout/} and {@code /res/menu/} folders
 */
public final class ViewIds {
    /**
     * auth layout: holds the script WebView
     */
    public final static int CONTAINER = R.id.split_sdk_container;
    public final static int PROGRESS_BAR = R.id.split_sdk_progress_bar;
    /**
     * The challenge WebView, hidden until a challenge arrives.
     */
    public final static int CHALLENGE_VIEW = R.id.split_sdk_challenge_view;

    /**
     * progress spinner layout
     */
    public final static int PROGRESS_CONTAINER = R.id.split_sdk_progress_container;
    public final static int PROGRESS_IMAGE = R.id.split_sdk_progress_image;

    /**
     * auth menu: Cancel in the action bar
     */
    public final static int CANCEL_BUTTON = R.id.split_sdk_cancel_button;
}
