/*
 * Theme choices, each holding the lowercase name that getName returns.
 */
package com.brirara.android;

public enum SplitSdkTheme {
    MASTERCARD("mastercard"),
    DEFAULT("default")
    ;

    private String value;

    SplitSdkTheme(String name) {
        this.value = name;
    }

    public String getName() {
        return value;
    }
}
