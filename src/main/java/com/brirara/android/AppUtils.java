package com.brirara.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * App utils, hiding retrieving application specific info from external application.
 */
class AppUtils {
    /**
     * The preferences file is named after SplitSdk's canonical class name. Renaming or moving that
     * class switches to a new file, and the stored values, such as the tampering hash, are lost.
     */
    private static final String PREFS_NAME = SplitSdk.class.getCanonicalName();

    /**
     * Get Android Package name for this APP
     * @param context Context
     * @return Unique identifier of installed application
     */
    static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Invokes hidden method and retrieves token value
     * @param token          Authentication token
     * @return Value of token or null if no token is given
     */
    static String readToken(AuthTokens.Token token)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (token == null) {
            return null;
        }

        // Looks up the declared method "a" by name at runtime. Renaming it fails here with
        // NoSuchMethodException, not at compile time.
        Method tokenMethod = AuthTokens.Token.class.getDeclaredMethod("a");
        tokenMethod.setAccessible(true);
        return (String)tokenMethod.invoke(token);
    }

    /**
     * @param context Context
     * @see SharedPreferences
     *
     * @return Content of current preferences
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
