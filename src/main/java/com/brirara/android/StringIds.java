/*
 * Re-exports the SDK's R.string IDs under public constants. Each value is an int resource ID, not
 * text; it has to be resolved with getString, as AuthenticateActivityTest does for the lost-state
 * dialog.
 */
package com.brirara.android;

/**
 * SDK-specific string resource IDs.
 *
 * See {@code /res/values/strings.xml}
 */
public final class StringIds {
    /**
     * The five warning IDs differ only by their number; each resolves to its own string resource.
     */
    public final static int WARNING_SW01 = R.string.split_sdk_warning_sw01;
    public final static int WARNING_SW02 = R.string.split_sdk_warning_sw02;
    public final static int WARNING_SW03 = R.string.split_sdk_warning_sw03;
    public final static int WARNING_SW04 = R.string.split_sdk_warning_sw04;
    public final static int WARNING_SW05 = R.string.split_sdk_warning_sw05;

    /**
     * Takes the parameter's name as %s.
     */
    public final static int INVALID_PARAMETER = R.string.split_sdk_invalid_parameter;

    /**
     * Takes the parameter's name as %s.
     */
    public final static int MISSING_PARAMETER = R.string.split_sdk_missing_parameter;

    public final static int NOT_INITIALIZED = R.string.split_sdk_not_initialized;
    public final static int ALREADY_INITIALIZED = R.string.split_sdk_already_initialized;

    /**
     * The title and message appear on the dialog shown when the screen has no transaction context,
     * as AuthenticateActivityTest checks.
     */
    public final static int LOST_STATE_TITLE = R.string.split_sdk_lost_state_title;
    public final static int LOST_STATE_MESSAGE = R.string.split_sdk_lost_state_message;
    public final static int LOST_STATE_BUTTON = R.string.split_sdk_lost_state_button;

    public final static int CANCEL = R.string.split_sdk_cancel;
}
