/*
 * Keeps one random UUID per installed app version in shared preferences, creating and saving it on
 * first request. The ID stays stable until the version code changes.
 */
package com.brirara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

final class SdkAppIdStore {

    private final String keyPrefix = "SdkAppId-";
    private final Context context;
    private final SharedPreferences prefs;

    SdkAppIdStore(Context context) {
        this.context = context;
        this.prefs = AppUtils.getPreferences(context);
    }

    private String readString(String key) {
        return prefs.getString(key, null);
    }

    private void writeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes asynchronously, while the in-memory preferences already hold the value for
        // the next read.
        editor.apply();
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    String getOrCreateAppId() {
        String appId;

        try {
            String appPackageName = context.getPackageName();
            // The version code is part of the key: for version code 42 the key is SdkAppId-42, so
            // an upgrade yields a fresh ID.
            String appVersion = Integer.toString(context.getPackageManager().getPackageInfo(appPackageName, 0).versionCode);
            String prefKey = keyPrefix + appVersion;

            appId = readString(prefKey);
            if (appId == null) {
                appId = generateUuid();
                writeString(prefKey, appId);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // Reached only if the app's own package cannot be found.
            throw new RuntimeException();
        }

        return appId;
    }
}
