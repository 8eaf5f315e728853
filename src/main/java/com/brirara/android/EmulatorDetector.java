/*
 * Decides once, when the class is first initialised, whether the device looks like an emulator, by
 * comparing Build product, manufacturer, brand, device, model and hardware strings with known
 * emulator values and searching the fingerprint for known fragments.
 */
package com.brirara.android;

import android.os.Build;

final class EmulatorDetector {

    /**
     * Equality checks are case-sensitive, fingerprint checks are substring matches, and any single
     * match returns true.
     */
    private static boolean detectEmulator() {
        return Build.PRODUCT.equals("sdk") ||
               Build.PRODUCT.equals("google_sdk") ||
               Build.PRODUCT.equals("sdk_x86") ||
               Build.PRODUCT.equals("vbox86p") ||
               Build.MANUFACTURER.equals("unknown") ||
               Build.MANUFACTURER.equals("Genymotion")  ||
               Build.BRAND.equals("generic") ||
               Build.BRAND.equals("generic_x86") ||
               Build.DEVICE.equals("generic") ||
               Build.DEVICE.equals("generic_x86")  ||
               Build.DEVICE.equals("vbox86p")  ||
               Build.MODEL.equals("sdk") ||
               Build.MODEL.equals("google_sdk") ||
               Build.MODEL.equals("Android SDK built for x86") ||
               Build.HARDWARE.equals("goldfish") ||
               Build.HARDWARE.equals("vbox86")  ||
               Build.FINGERPRINT.contains("generic/sdk/generic") ||
               Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") ||
               Build.FINGERPRINT.contains("generic/google_sdk/generic") ||
               Build.FINGERPRINT.contains("generic/vbox86p/vbox86p") ||
               Build.FINGERPRINT.contains("vsemu");
    }

    /**
     * Computed at class initialisation and never re-evaluated.
     */
    final static boolean isEmulator = detectEmulator();
}
