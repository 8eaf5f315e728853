package com.brirara.android;

import android.content.Context;

import java.util.Locale;

/**
 * Configure different parameters
 */
public class SdkConfig {
    private Context context;
    private String locale;
    private ConfigParameters parameters;

    /**
     * Initializes object with current app {@param context}
     *
     * @param context Activity
     */
    public SdkConfig(Context context) {
        this.context = context;
        // Captured once, e.g. "en_GB". Later changes to the default locale are not reflected.
        this.locale = Locale.getDefault().toString();
        this.parameters= new ConfigParameters();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns collection with optional parameters
     * @see com.brirara.android.ConfigParameters
     */
    public ConfigParameters getParameters() {
        // Returns the live instance rather than a copy, so changes made through it apply to this
        // config.
        return parameters;
    }

    /**
     * @return Device locale, ex. en_GB <b>Country code and language </b> if possible,
     * otherwise <b>language<b/>;
     * default is  <b>system<b/> language
     */
    public String getLocale() {
        return locale;
    }
}
