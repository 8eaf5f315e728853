/*
 * Challenge screen appearance values, each with the lowercase string written into the SDK
 * configuration.
 */
package com.brirara.android;

public enum SplitSdkAppearance {
    DARK("dark"),
    LIGHT("light"),
    AUTO("auto");

    private String value;

    SplitSdkAppearance(String name) {
        this.value = name;
    }

    public String getName() {
        return value;
    }
}
