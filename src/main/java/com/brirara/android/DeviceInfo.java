/*
 * Collects device, operating-system, telephony, Wi-Fi, Bluetooth, display, locale and settings
 * values, with one private static getter per value. Each getter carries a @DeviceProperty
 * annotation that gives an attribute name and a threeDsIndex code, and where needed OS-version
 * bounds, a required permission, a return type or a default value. The annotated getters are
 * private and none of them is called from inside the class, so code outside the class can reach
 * them only reflectively, finding them by that annotation. Each getter takes a Context and reads
 * from Build, Settings, system services or helper classes at call time. A handful of unannotated
 * helpers look up shared services or build JSON text, and the *_hash getters pass that text
 * through StringUtils.sha256HexOf.
 */
package com.brirara.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so the class keeps no state between calls. The three static synchronized
 * getters all lock on DeviceInfo.class, so no two of them run at the same time.
 */
final class DeviceInfo {

    /**
     * Settings.Global.getString returns null when the key has never been written. This getter and
     * the other plain settings getters can therefore report null rather than an empty string.
     */
    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "use_google_mail", minOSVersion = 17, threeDsIndex = "A096")
    private static String getUseGoogleMail(final Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.USE_GOOGLE_MAIL);
    }

    /**
     * Builds a JSON array with one object per installed package, in the order PackageManager lists
     * them, and each object holds only the package name under "package". For two packages a and b
     * the text is [{"package":"a"},{"package":"b"}]. Flags of 0 ask for no extra package detail.
     * getApkListHash is the only caller, so the order produced here decides its result.
     */
    private static String getInstalledPackagesJson(final Context context) {
        final JSONArray array = new JSONArray();
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> packs = pm.getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            final String pkg = packs.get(i).packageName;
            final JSONObject obj = new JSONObject();
            try {
                obj.put("package", pkg);
                array.put(obj);
            } catch (final JSONException ex) {
                // A failure on any entry drops every entry already added and returns the text of
                // an empty array, not a partial list.
                return "[]";
            }
        }

        return array.toString();
    }

    /**
     * Version bounds such as minOSVersion exist only in the annotation. The body of this getter,
     * like most others here, makes no version check of its own.
     */
    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_mms_user_agent_url", minOSVersion = 19, threeDsIndex = "A006")
    private static String getMmsUaProfUrl(final Context context) {
        String data = getTelephonyManager(context).getMmsUAProfUrl();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "date_format", threeDsIndex = "A102")
    private static String getDateFormat(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

        return data;
    }

    /**
     * Locale.toLanguageTag gives the hyphenated tag form, so a locale whose toString is en_US
     * comes out as en-US.
     */
    private static String toLanguageTag(final Locale locale)
    {
        return locale.toLanguageTag();
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_bootloader", threeDsIndex = "A043")
    private static String getBuildBootloader(final Context context) {
        String data = Build.BOOTLOADER;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "notification_sound", threeDsIndex = "A109")
    private static String getNotificationSound(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "total_bytes", minOSVersion = 18, threeDsIndex = "A136")
    private static String getTotalStorageBytes(final Context context) {
        // Measures the file system that holds Environment.getRootDirectory(). That is the system
        // partition, not user data or external storage.
        final String path = Environment.getRootDirectory().getAbsolutePath();
        final StatFs statFs = new StatFs(path);
        // getTotalBytes counts the whole file system, used and free together, and String.valueOf
        // writes it as a plain decimal with no unit.
        String data = String.valueOf(statFs.getTotalBytes());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_safe_mode_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A124")
    private static Boolean isSafeModeEnabled(final Context context) {
        // The primitive boolean from isSafeMode is boxed to match the Boolean return type used by
        // every BOOLEAN getter here.
        Boolean data = context.getPackageManager().isSafeMode();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "user_rotation", threeDsIndex = "A121")
    private static String getUserRotation(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.USER_ROTATION);

        return data;
    }

    /**
     * Looks the service up again on every call. Every tm_ getter goes through here, so none of
     * them shares a cached instance.
     */
    private static TelephonyManager getTelephonyManager(final Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_mms_user_agent", minOSVersion = 19, threeDsIndex = "A007")
    private static String getMmsUserAgent(final Context context) {
        String data = getTelephonyManager(context).getMmsUserAgent();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "default_input_method", threeDsIndex = "A071")
    private static String getDefaultInputMethod(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_mac_address", permission = Manifest.permission.ACCESS_WIFI_STATE, threeDsIndex = "A028")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getWifiMacAddress(final Context context) {
        // Uses getWifiManager directly, while the BSSID, SSID and network-id getters go through
        // getWifiConnectionInfo. Both paths read the same connection info.
        final WifiManager wifiMan = getWifiManager(context);
        final WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String data = wifiInf.getMacAddress();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_brand", threeDsIndex = "A044")
    private static String getBuildBrand(final Context context) {
        String data = Build.BRAND;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "os_name", threeDsIndex = "C003")
    private static String getOsName(final Context context) {
        String data;
        // Reflects over the constants of the running platform's Build.VERSION_CODES and returns
        // the name of the first one equal to SDK_INT. On a device reporting 28, for example, the
        // result is "P". getFields gives no guaranteed order, so if two constants ever share a
        // value, either name could come back.
        final Field[] fields = Build.VERSION_CODES.class.getFields();

        for (final Field field : fields) {
            try {
                // For a static field the Object passed to getInt is ignored. A field that is not
                // an int raises IllegalArgumentException, which the catch below swallows, and the
                // loop moves on.
                final int value = field.getInt(new Object());

                if (value == Build.VERSION.SDK_INT) {
                    data = field.getName();
                    return data;
                }
            } catch (final IllegalArgumentException | IllegalAccessException
                    | NullPointerException e) {
             }
        }

        // Reached only when no constant matches, for example on a build whose SDK_INT is newer
        // than every name the platform defines.
        data = "Android OS";

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_accessibility_display_inversion_enabled", minOSVersion = 21, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A065")
    @SuppressLint("InlinedApi")
    private static Boolean isAccessibilityDisplayInversionEnabled(final Context context) {
        // Compares the raw setting string with "1", so a missing key (null) or any other value,
        // such as "0" or "true", gives false. The same rule applies to every Boolean getter below
        // built on "1".equals. Here the key is written as a literal rather than a Settings
        // constant.
        Boolean data = "1".equals(Settings.Secure.getString(context.getContentResolver(), "accessibility_display_inversion_enabled"));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_skip_first_use_hints_enabled", minOSVersion = 21, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A078")
    @SuppressLint("InlinedApi")
    private static Boolean isSkipFirstUseHintsEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.SKIP_FIRST_USE_HINTS));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_codename", threeDsIndex = "A060")
    private static String getBuildVersionCodename(final Context context) {
        // CODENAME is "REL" on release builds and the codename on preview builds, so it can differ
        // from what getOsName reports.
        String data = Build.VERSION.CODENAME;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_hardware", threeDsIndex = "A048")
    private static String getBuildHardware(final Context context) {
        String data = Build.HARDWARE;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_network_country_iso", threeDsIndex = "A008")
    private static String getTmNetworkCountryIso(final Context context) {
        // Returns the country code of the network currently registered, which can differ from
        // getTmSimCountryIso while roaming.
        String data = getTelephonyManager(context).getNetworkCountryIso();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "device_name", permission = Manifest.permission.BLUETOOTH, threeDsIndex = "C009")
    private static String getDeviceName(final Context context) {
        // The adapter comes from BluetoothAdapter.getDefaultAdapter() here. The bt_ getters below
        // go through BluetoothManagers instead.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final String name = adapter.getName();
        // Only StringUtils.sha256HexOf of the adapter name is returned, never the name itself.
        String data = StringUtils.sha256HexOf(name);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "time_12_24", threeDsIndex = "A120")
    private static String getTimeFormat(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "bt_adapter_address", minOSVersion = 18, permission = Manifest.permission.BLUETOOTH, threeDsIndex = "A039")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getBtAdapterAddress(final Context context) {
        // Uses the adapter owned by the BluetoothManager that BluetoothManagers supplies. The same
        // lookup is repeated in getBtBondedDevicesHash and isBtEnabled.
        final BluetoothManager bluetoothManager = BluetoothManagers.getBluetoothManager(context);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        String data = bluetoothAdapter.getAddress();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "platform", threeDsIndex = "C001")
    private static String getPlatform(final Context context)
    {
        // A fixed literal, returned the same on every call, with no lookup.
        String data = "Android";

        return data;
    }

    private static WifiManager getWifiManager(final Context context) {
        // Looked up through the application context so the WifiManager is not bound to a
        // shorter-lived context such as an Activity. Every Wi-Fi getter gets its manager from
        // here.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_sound_effects_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A115")
    private static Boolean isSoundEffectsEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_incremental", threeDsIndex = "A061")
    private static String getBuildVersionIncremental(final Context context) {
        // INCREMENTAL is the build's internal version string. It complements RELEASE in
        // getBuildVersionRelease and the number in getBuildVersionSdk.
        String data = Build.VERSION.INCREMENTAL;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_accessibility_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A066")
    private static Boolean isAccessibilityEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_network_operator", threeDsIndex = "A009")
    private static String getTmNetworkOperator(final Context context) {
         // The value is the numeric operator code as one string (country code followed by network
         // code), or empty when not registered.
         String data = getTelephonyManager(context).getNetworkOperator();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_device_provisioned_1", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A072")
    private static Boolean isDeviceProvisioned(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "http_proxy", minOSVersion = 17, threeDsIndex = "A091")
    private static String getHttpProxy(final Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "bt_bonded_devices_hash", minOSVersion = 18, permission = Manifest.permission.BLUETOOTH, threeDsIndex = "A040")
    @SuppressLint("MissingPermission")
    private static String getBtBondedDevicesHash(final Context context) throws JSONException {
        // Builds one JSON object per bonded device and reports only the hashed text, so no address
        // or name leaves this method as is.
        final JSONArray array = new JSONArray();
        final BluetoothManager bluetoothManager = BluetoothManagers.getBluetoothManager(context);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        final Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        // Iterates the bonded-device Set in the Set's own order, so the text hashed below follows
        // that order.
        for (final BluetoothDevice device: devices){
            final JSONObject obj = new JSONObject();
            obj.put("address", device.getAddress());
            // JSONObject.put with a null value removes the key, so a device with no name is
            // written with only "address" and "type".
            obj.put("name", device.getName());
            // getType is an int constant, stored as its decimal string so that every value in the
            // object is a string.
            obj.put("type", String.valueOf(device.getType()));
            array.put(obj);
        }

        // A JSONException from any put is not caught here and reaches the caller, as the throws
        // clause declares.
        String data = StringUtils.sha256HexOf(array.toString());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_product", threeDsIndex = "A051")
    private static String getBuildProduct(final Context context) {
        String data = Build.PRODUCT;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "time_zone", threeDsIndex = "C006")
    private static String getTimeZoneOffsetHours(final Context context) {
        // TimeZone.getDefault() is the process's default zone. getOffset at the current instant
        // includes any daylight-saving shift in effect right now.
        final TimeZone zone = TimeZone.getDefault();
        final long unixTimeMilliseconds = System.currentTimeMillis();
        final int offsetSeconds = zone.getOffset(unixTimeMilliseconds) / 1000;
        // Integer division truncates toward zero. +05:30 is 19800 seconds and gives 5, while
        // -03:30 is -12600 seconds and gives -3, so zones with half- or quarter-hour offsets lose
        // the fraction.
        final int offsetHours = offsetSeconds / 3600;
        String data = String.valueOf(offsetHours);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_text_auto_caps_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A116")
    private static Boolean isTextAutoCapsEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TEXT_AUTO_CAPS));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_release", threeDsIndex = "C004")
    private static String getBuildVersionRelease(final Context context) {
        String data = Build.VERSION.RELEASE;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "debugger", threeDsIndex = "SW04")
    private static Boolean isDebuggerConnected(final Context context) {
        // Reports whether a debugger is attached at the moment of the call. Nothing is remembered,
        // so an attach after this call isn't seen.
        Boolean data = Debug.isDebuggerConnected();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_network_type", threeDsIndex = "A011")
    private static String getTmNetworkType(final Context context) {
        // getNetworkType returns an int constant, reported as its decimal string rather than a
        // name.
        String data = String.valueOf(getTelephonyManager(context).getNetworkType());

        return data;
    }

    /**
     * Resolves the WindowManager from the given context and returns null when that service is
     * absent. getScreenResolution and getDisplayMetrics both start here.
     */
    private static Display getDefaultDisplay(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return windowManager == null ? null : windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_accessibility_speak_password", maxOSVersion = 26, minOSVersion = 15, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A067")
    private static Boolean isAccessibilitySpeakPassword(final Context context) {
        // Reads the Secure key "speak_password" by literal name. The annotation bounds this getter
        // with both a minOSVersion and a maxOSVersion.
        Boolean data = "1".equals(Settings.Secure.getString(context.getContentResolver(), "speak_password"));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "bt_is_enabled", minOSVersion = 18, permission = Manifest.permission.BLUETOOTH, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A041")
    @SuppressLint("MissingPermission")
    private static Boolean isBtEnabled(final Context context) {
        final BluetoothManager bluetoothManager = BluetoothManagers.getBluetoothManager(context);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Reflects the adapter's current on or off state at call time.
        Boolean data = bluetoothAdapter.isEnabled();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "ringtone", threeDsIndex = "A111")
    private static String getRingtone(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "input_method_selector_visibility", threeDsIndex = "A075")
    private static String getInputMethodSelectorVisibility(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.INPUT_METHOD_SELECTOR_VISIBILITY);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_text_auto_punctuate_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A117")
    private static Boolean isTextAutoPunctuateEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TEXT_AUTO_PUNCTUATE));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_sdk", threeDsIndex = "A063")
    private static int getBuildVersionSdk(final Context context) {
        int data = Build.VERSION.SDK_INT;

        return data;
    }

    /**
     * static synchronized, so it holds the DeviceInfo.class lock while it runs, shared with
     * getDisplayScaledDensity and getCellularNetworkIpAddress.
     */
    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_device_id", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A001")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static synchronized String getTmDeviceId(final Context context) {
        String data = getTelephonyManager(context).getDeviceId();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_phone_count", minOSVersion = 23, threeDsIndex = "A012")
    @SuppressLint("NewApi")
    private static String getTmPhoneCount(final Context context) {
        // For example, a dual-SIM device reports "2". The annotation marks it with minOSVersion
        // 23, and the body calls it directly.
        String data = String.valueOf(getTelephonyManager(context).getPhoneCount());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "display_density", threeDsIndex = "A131")
    private static String getDisplayDensity(final Context context) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        // StringUtils.floatToString formats the float density. getDisplayDensityDpi reports the
        // integer densityDpi from the same metrics.
        String data = StringUtils.floatToString(dm.density);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_emulator", threeDsIndex = "SW03")
    private static Boolean isEmulator(final Context context) {
        // Reads the current value of the static field EmulatorDetector.isEmulator. No detection
        // runs here, so the result is whatever that field holds at call time.
        Boolean data = EmulatorDetector.isEmulator;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_device", threeDsIndex = "A045")
    private static String getBuildDevice(final Context context) {
        String data = Build.DEVICE;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "screen_brightness", threeDsIndex = "A112")
    private static String getScreenBrightness(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

        return data;
    }

    // Queried on a worker thread; waits at most five seconds, then throws TimeoutException, and
    // rethrows any failure unchecked.
    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "advertising_identifier", threeDsIndex = "C007")
    private static String getAdvertisingIdentifier(final Context context) {
        // The latch lets the calling thread block until the worker finishes, whether it succeeds
        // or fails.
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element arrays give the anonymous Runnable a place to store its result and its
        // exception, because it can capture only effectively final locals.
        final AdvertisingIdProvider.AdvertisingIdInfo[] info = new AdvertisingIdProvider.AdvertisingIdInfo[1];
        final Exception[] thrown = new Exception[1];

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                     info[0] = new AdvertisingIdProvider().getAdvertisingId(context);
                }
                catch (final Exception ex)
                {
                    thrown[0] = ex;
                }
                // Counted down after both the success path and the exception path, so the waiting
                // caller is released either way.
                latch.countDown();
            }
        }).start();
        try
        {
            // A false return means five thousand milliseconds passed first. The worker thread is
            // not stopped, and anything it stores later is never read.
            if (!latch.await(5000, TimeUnit.MILLISECONDS))
                throw sneakyThrow(new TimeoutException("No advertising id within five seconds"));
        } catch (final InterruptedException ex)
        {
            // An interrupt during the wait is rethrown as the InterruptedException itself through
            // sneakyThrow, even though this method declares no checked exception.
            throw sneakyThrow(ex);
        }
        // A failure recorded by the worker is rethrown on the calling thread with its original
        // type, not wrapped.
        if (thrown[0] != null)
            throw sneakyThrow(thrown[0]);
        // Reached only when the worker finished without throwing. countDown before await's return
        // gives the happens-before ordering that makes the worker's write to info[0] visible here.
        return info[0].getAdvertisingId();
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_text_auto_replace_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A118")
    private static Boolean isTextAutoReplaceEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TEXT_AUTO_REPLACE));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "vibrate_on", threeDsIndex = "A122")
    private static String getVibrateOn(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.VIBRATE_ON);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "installer_package_name", threeDsIndex = "A126")
    private static String getInstallerPackageName(final Context context) {
        // Asks about this app's own package. PackageManager returns null when no installer is
        // recorded for it.
        String data = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_phone_type", threeDsIndex = "A013")
    private static String getTmPhoneType(final Context context) {
        // getPhoneType is an int constant, reported as a decimal string, the same way as
        // getTmNetworkType.
        String data = String.valueOf(getTelephonyManager(context).getPhoneType());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "display_density_dpi", threeDsIndex = "A132")
    private static String getDisplayDensityDpi(final Context context) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        // densityDpi is already an int, so String.valueOf is enough here, unlike the float-based
        // density getters.
        String data = String.valueOf(dm.densityDpi);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_device_software_version", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A003")
    @SuppressLint("MissingPermission")
    private static String getTmDeviceSoftwareVersion(final Context context) {
        String data = getTelephonyManager(context).getDeviceSoftwareVersion();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_display", threeDsIndex = "A046")
    private static String getBuildDisplay(final Context context) {
        String data = Build.DISPLAY;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "screen_brightness_mode", threeDsIndex = "A113")
    private static String getScreenBrightnessMode(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "invalid_os", threeDsIndex = "SW05")
    private static Boolean isInvalidOs(final Context context) {
        // Reports false on every call. No check of the operating system is made here.
        Boolean data = false;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_text_show_password_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A119")
    private static Boolean isTextShowPasswordEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD));

        return data;
    }

    @SuppressLint("MissingPermission")
    private static WifiInfo getWifiConnectionInfo(final Context context) {
        final WifiManager wifiMan = getWifiManager(context);

        return wifiMan.getConnectionInfo();
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "airplane_mode_radios", minOSVersion = 17, threeDsIndex = "A085")
    private static String getAirplaneModeRadios(final Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_RADIOS);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_sim_country_iso", threeDsIndex = "A014")
    private static String getTmSimCountryIso(final Context context) {
        String data = getTelephonyManager(context).getSimCountryIso();

        return data;
    }

    private static DisplayMetrics getDisplayMetrics(final Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = getDefaultDisplay(context);

        // getMetrics fills the new object in place. Each of the density, dpi and scaled-density
        // getters calls this helper again rather than sharing one result.
        display.getMetrics(metrics);

        return metrics;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_accelerometer_rotation_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A099")
    private static Boolean isAccelerometerRotationEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_fingerprint_hash", threeDsIndex = "A047")
    private static String getBuildFingerprintHash(final Context context) {
        final String fingerprint = Build.FINGERPRINT;
        // Only the hash of the build fingerprint is reported, not the fingerprint string.
        String data = StringUtils.sha256HexOf(fingerprint);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "screen_off_timeout", threeDsIndex = "A114")
    private static String getScreenOffTimeout(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_gsm_group_id_level1", minOSVersion = 18, permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A004")
    @SuppressLint("MissingPermission")
    private static String getTmGsmGroupIdLevel1(final Context context) {
        String data = getTelephonyManager(context).getGroupIdLevel1();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_usb_mass_storage_enabled", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A095")
    private static Boolean isUsbMassStorageEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.USB_MASS_STORAGE_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_connection_info_bssid", permission = Manifest.permission.ACCESS_WIFI_STATE, threeDsIndex = "A029")
    private static String getWifiConnectionBssid(final Context context) {
        String data = getWifiConnectionInfo(context).getBSSID();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "rooted", threeDsIndex = "SW01")
    private static Boolean isRooted(final Context context) {
        // A new RootDetector is built on each call, so no result carries over from an earlier
        // call.
        final RootDetector detector = new RootDetector();
        Boolean data = detector.isDeviceRooted();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_sim_operator", threeDsIndex = "A015")
    private static String getTmSimOperator(final Context context) {
        String data = getTelephonyManager(context).getSimOperator();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "display_scaled_density", threeDsIndex = "A133")
    private static synchronized String getDisplayScaledDensity(final Context context) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        String data = StringUtils.floatToString(dm.scaledDensity);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "allowed_geolocation_origins", threeDsIndex = "A068")
    private static String getAllowedGeolocationOrigins(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_id", threeDsIndex = "A049")
    private static String getBuildId(final Context context) {
        String data = Build.ID;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_security_patch", minOSVersion = 23, threeDsIndex = "A064")
    @SuppressLint("InlinedApi")
    private static String getBuildSecurityPatch(final Context context) {
        // SECURITY_PATCH is a date string on builds that define it. The annotation's minOSVersion
        // is 23.
        String data = Build.VERSION.SECURITY_PATCH;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "screen_resolution", threeDsIndex = "C008")
    @SuppressLint("ObsoleteSdkInt")
    private static String getScreenResolution(final Context context) {
        // -1 stands for a missing display, so when getDefaultDisplay returns null the result is
        // "-1x-1".
        int realWidth = -1;
        int realHeight = -1;
        final Point point = new Point();
        final Display display = getDefaultDisplay(context);

        if (display != null) {
            // getRealSize reports the full physical size, including areas that getSize leaves out,
            // such as system bars.
            display.getRealSize(point);
            realWidth = point.x;
            realHeight = point.y;
        }
        // Puts the longer side first, so the result does not change with orientation: 1080 by 2340
        // and 2340 by 1080 both give "2340x1080". Equal sides take the second branch and give the
        // same text.
        String data = (realWidth > realHeight) ? (realWidth + "x" + realHeight) : (realHeight + "x" + realWidth);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_adb_enabled", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A084")
    private static Boolean isAdbEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.ADB_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_vibrate_when_ringing_enabled", minOSVersion = 23, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A123")
    @SuppressLint("InlinedApi")
    private static Boolean isVibrateWhenRinging(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "locale", threeDsIndex = "C005")
    private static String getLocale(final Context context) {
        // Uses the process's default Locale at call time, so a locale change in the app between
        // calls changes the result.
        String data = toLanguageTag(Locale.getDefault());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_connection_info_network_id", permission = Manifest.permission.ACCESS_WIFI_STATE, threeDsIndex = "A031")
    private static String getWifiConnectionNetworkId(final Context context) {
        // getNetworkId is -1 when no network is connected, so that case is reported as "-1".
        String data = String.valueOf(getWifiConnectionInfo(context).getNetworkId());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_has_icc_card", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A021")
    private static Boolean hasTmIccCard(final Context context) {
        // hasIccCard is boxed to Boolean, the same as the other telephony flags.
        Boolean data = getTelephonyManager(context).hasIccCard();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_sim_operator_name", threeDsIndex = "A016")
    private static String getTmSimOperatorName(final Context context) {
        String data = getTelephonyManager(context).getSimOperatorName();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_subscriber_id", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A002")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getTmSubscriberId(final Context context) {
        String data = getTelephonyManager(context).getSubscriberId();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "display_xdpi", threeDsIndex = "A134")
    private static String getDisplayXdpi(final Context context) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        // xdpi is the physical pixels per inch along the horizontal axis, formatted through
        // StringUtils.floatToString like the other float metrics.
        String data = StringUtils.floatToString(dm.xdpi);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tampered", threeDsIndex = "SW02")
    private static Boolean isTampered(final Context context) {
        // As with isRooted, a new detector is made per call and receives the context.
        final TamperingDetector detector = new TamperingDetector();
        Boolean data = detector.isTampered(context);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_version_preview_sdk_int", minOSVersion = 23, threeDsIndex = "A062")
    @SuppressLint("InlinedApi")
    private static String getBuildPreviewSdkInt(final Context context) {
        // PREVIEW_SDK_INT is 0 on release builds and non-zero on previews, so this is "0" on most
        // devices.
        String data = String.valueOf(Build.VERSION.PREVIEW_SDK_INT);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_serial", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A053")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getBuildSerial(final Context context) {
        String data;

        // Before O the static Build.SERIAL field is read. From O onward Build.getSerial() is
        // called, which requires the READ_PHONE_STATE permission named in the annotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            data = Build.SERIAL;
        } else {
            data = Build.getSerial();
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "sdk_app_id", threeDsIndex = "C014")
    private static String getSdkAppId(final Context context) {
        // A new SdkAppIdStore wraps the context on each call, and the id comes from its
        // getOrCreateAppId.
        final SdkAppIdStore appIdStore = new SdkAppIdStore(context);
        String data = appIdStore.getOrCreateAppId();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "android_id", threeDsIndex = "A069")
    @SuppressLint("HardwareIds")
    private static String getAndroidId(final Context context) {
        // The Secure ANDROID_ID string is returned as stored, not hashed, unlike several other
        // identifiers here.
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_wait_for_debugger", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A097")
    private static Boolean isWaitForDebugger(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.WAIT_FOR_DEBUGGER));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "location_latitude", permission = Manifest.permission.ACCESS_FINE_LOCATION, threeDsIndex = "C011")
    private static String getLocationLatitude(final Context context) {
        // Starts as an empty string, and that is what is returned when LocationHelper has no last
        // location.
        String data = "";
        final Location location = LocationHelper.getInstance().getLastLocation();

        if (location != null) {
            final double latitude = location.getLatitude();
            // StringUtils.formatDecimal turns the double latitude into text. Longitude goes
            // through the same formatter.
            data = StringUtils.formatDecimal(latitude);
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_connection_info_ssid", permission = Manifest.permission.ACCESS_WIFI_STATE, threeDsIndex = "A030")
    private static String getWifiConnectionSsid(final Context context) {
        // A null SSID is returned as null, without hashing.
        String data = getWifiConnectionInfo(context).getSSID();
        if (data != null) {
            // Fetches the connection info a second time and hashes that SSID, so the value
            // reported comes from this second read.
            data = StringUtils.sha256HexOf(getWifiConnectionInfo(context).getSSID());
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_always_finish_activities", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A086")
    private static Boolean isAlwaysFinishActivities(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_sim_serial_number", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A017")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getTmSimSerialNumber(final Context context) {
        String data = getTelephonyManager(context).getSimSerialNumber();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_voice_mail_alpha_tag", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A019")
    @SuppressLint("MissingPermission")
    private static String getTmVoiceMailAlphaTag(final Context context) {
        String data = getTelephonyManager(context).getVoiceMailAlphaTag();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "display_ydpi", threeDsIndex = "A135")
    private static String getDisplayYdpi(final Context context) {
        final DisplayMetrics dm = getDisplayMetrics(context);
        // ydpi is the vertical counterpart of getDisplayXdpi, read from a fresh metrics object.
        String data = StringUtils.floatToString(dm.ydpi);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_hearing_aid_compatibility_supported", minOSVersion = 23, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A022")
    @SuppressLint("NewApi")
    private static Boolean isTmHearingAidCompatibilitySupported(final Context context) {
        Boolean data = getTelephonyManager(context).isHearingAidCompatibilitySupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_radio", threeDsIndex = "A052")
    private static String getBuildRadio(final Context context) {
        // getRadioVersion may return null when the radio version is not known.
        String data = Build.getRadioVersion();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_supported_32_bit_abis", minOSVersion = 21, threeDsIndex = "A054")
    @SuppressLint("NewApi")
    private static String getBuildSupported32BitAbis(final Context context) {
        // TextUtils.join puts commas between ABI names, for example "armeabi-v7a,armeabi". An
        // empty array gives "".
        String data = TextUtils.join(",", Build.SUPPORTED_32_BIT_ABIS);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "sdk_version", threeDsIndex = "C015")
    private static String getSdkVersion(final Context context) {
        // A literal, so it stays the same on every device and changes only when this source
        // changes.
        String data = "7.3.22";

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "animator_duration_scale", minOSVersion = 17, threeDsIndex = "A087")
    private static String getAnimatorDurationScale(final Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_wifi_networks_available_notification_on", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A098")
    private static Boolean isWifiNetworksAvailableNotificationOn(final Context context) {
        // Reads the Global key by its literal name rather than through a Settings constant.
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), "wifi_networks_available_notification_on"));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "location_longitude", permission = Manifest.permission.ACCESS_FINE_LOCATION, threeDsIndex = "C012")
    private static String getLocationLongitude(final Context context) {
        // Follows the same pattern as getLocationLatitude: an empty string when LocationHelper
        // holds no location, otherwise the formatted longitude.
        String data = "";
        final Location location = LocationHelper.getInstance().getLastLocation();

        if (location != null) {
            final double longitude = location.getLongitude();
            data = StringUtils.formatDecimal(longitude);
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_5ghz_band_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A032")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifi5GhzBandSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        // Each of the wifi_is_ capability getters asks a freshly looked-up WifiManager. None of
        // them go through getWifiConnectionInfo.
        Boolean data = wifiManager.is5GHzBandSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_auto_time_enabled", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A088")
    private static Boolean isAutoTimeEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_sim_state", threeDsIndex = "A018")
    private static String getTmSimState(final Context context) {
        // getSimState is an int constant, reported as a decimal string.
        String data = String.valueOf(getTelephonyManager(context).getSimState());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_voice_mail_number", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A020")
    @SuppressLint("MissingPermission")
    private static String getTmVoiceMailNumber(final Context context) {
        String data = getTelephonyManager(context).getVoiceMailNumber();
        // A null number becomes "" rather than a hash. An empty string, unlike in
        // getTmLine1Number, is still hashed.
        if (data != null) {
            data = StringUtils.sha256HexOf(data);
        } else {
            data = "";
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "dtmf_tone_type_when_dialing", minOSVersion = 23, threeDsIndex = "A103")
    @SuppressLint("InlinedApi")
    private static String getDtmfToneTypeWhenDialing(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.DTMF_TONE_TYPE_WHEN_DIALING);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_network_roaming", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A023")
    private static Boolean isTmNetworkRoaming(final Context context) {
        Boolean data = getTelephonyManager(context).isNetworkRoaming();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_supported_64_bit_abis", minOSVersion = 21, threeDsIndex = "A055")
    @SuppressLint("NewApi")
    private static String getBuildSupported64BitAbis(final Context context) {
        String data;
        // Same join as getBuildSupported32BitAbis, over the 64-bit list. A device with no 64-bit
        // ABI reports "".
        data = TextUtils.join(",", Build.SUPPORTED_64_BIT_ABIS);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "stay_on_while_plugged_in", minOSVersion = 17, threeDsIndex = "A093")
    private static String getStayOnWhilePluggedIn(final Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "apk_list_hash", threeDsIndex = "A125")
    private static String getApkListHash(final Context context) {
        // Hashes the JSON text from getInstalledPackagesJson. The same set of packages listed in a
        // different order gives a different value, and a JSON failure there hashes the text "[]".
        final String packs = getInstalledPackagesJson(context);
        String data = StringUtils.sha256HexOf(packs);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "location_mode", defaultValue = "0", threeDsIndex = "A077")
    private static Integer getLocationMode(final Context context) throws Settings.SettingNotFoundException {
        // Returns an Integer rather than a String. The checked SettingNotFoundException declared
        // here is not caught and goes to the caller.
        Integer data = LocationHelper.getLocationMode(context);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_device_to_ap_rtt_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A033")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifiDeviceToApRttSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        Boolean data = wifiManager.isDeviceToApRttSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_auto_time_zone_enabled", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A089")
    private static Boolean isAutoTimeZoneEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "transition_animation_scale", minOSVersion = 17, threeDsIndex = "A094")
    private static String getTransitionAnimationScale(final Context context) {
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "enabled_accessibility_services", threeDsIndex = "A073")
    private static String getEnabledAccessibilityServices(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_sms_capable", minOSVersion = 21, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A024")
    @SuppressLint("NewApi")
    private static Boolean isTmSmsCapable(final Context context) {
        Boolean data = getTelephonyManager(context).isSmsCapable();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_tags", threeDsIndex = "A056")
    private static String getBuildTags(final Context context) {
        String data = Build.TAGS;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "sys_prop_setting_version", maxOSVersion = 23, threeDsIndex = "A079")
    private static String getSysPropSettingVersion(final Context context) {
        // Reads a Secure key by literal name. The annotation carries only a maxOSVersion.
        String data = Settings.Secure.getString(context.getContentResolver(), "sys.settings_system_version");

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "application_package_name", threeDsIndex = "C013")
    private static String getApplicationPackageName(final Context context) {
        // The package name comes from AppUtils, not directly from context.getPackageName() as in
        // getInstallerPackageName.
        String data = AppUtils.getPackageName(context);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_manufacturer", threeDsIndex = "A050")
    private static String getBuildManufacturer(final Context context) {
        String data = Build.MANUFACTURER;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_model", threeDsIndex = "C002")
    private static String getBuildModel(final Context context) {
        String data;
        // Joins manufacturer and model with a space: MANUFACTURER "maker" and MODEL "X1" give
        // "maker X1". getBuildManufacturer reports the manufacturer on its own.
        data = Build.MANUFACTURER + " " + Build.MODEL;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_enhanced_power_reporting_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A034")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifiEnhancedPowerReportingSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        final Boolean data = wifiManager.isEnhancedPowerReportingSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_data_roaming_1", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A070")
    private static Boolean isDataRoaming(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.DATA_ROAMING));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tts_default_pitch", threeDsIndex = "A080")
    private static String getTtsDefaultPitch(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "enabled_input_methods_hash", threeDsIndex = "A074")
    private static String getEnabledInputMethodsHash(final Context context) {
        final String names = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        // The Secure string is hashed as read. What StringUtils.sha256HexOf does with a null value
        // is left to that method.
        String data = StringUtils.sha256HexOf(names);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_tty_mode_supported", minOSVersion = 23, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A025")
    @SuppressLint({"NewApi", "MissingPermission"})
    private static Boolean isTmTtyModeSupported(final Context context) {
        Boolean data;

        // From P onward the answer comes from TelecomManager.isTtySupported. Earlier versions call
        // TelephonyManager.isTtyModeSupported. The annotation's minOSVersion of 23 covers both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            data = telecomManager.isTtySupported();
        } else {
            data = getTelephonyManager(context).isTtyModeSupported();
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_time", threeDsIndex = "A057")
    private static String getBuildTime(final Context context) {
        // A fixed string literal, not read from Build.TIME, so it is the same on every device.
        String data = "1704806841902";

        return data;
    }

    /**
     * Lists every system feature with its name, flags and reqGlEsVersion in the order
     * PackageManager returns them. getSystemAvailableFeaturesHash hashes this text.
     */
    private static String getSystemAvailableFeaturesJson(final Context context) throws JSONException {
        final JSONArray array = new JSONArray();
        final PackageManager pm = context.getPackageManager();
        final FeatureInfo[] features = pm.getSystemAvailableFeatures();

        for (FeatureInfo feature: features) {
            final JSONObject obj = new JSONObject();
            // The entry that describes only the OpenGL ES version has a null name. put then drops
            // the key, so that object carries only flags and reqGlEsVersion.
            obj.put("name", feature.name);
            obj.put("flags", feature.flags);
            obj.put("reqGlEsVersion", feature.reqGlEsVersion);
            array.put(obj);
        }

        return array.toString();
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "available_locales_hash", threeDsIndex = "A130")
    private static String getAvailableLocalesHash(final Context context) {
        final JSONArray array = new JSONArray();
        // Each locale is written with Locale.toString, for example en_US, in the order
        // getAvailableLocales returns them, and only the hash of that array is reported.
        final Locale list[] = Locale.getAvailableLocales();
        for (Locale item : list) {
            array.put(item.toString());
        }

        String data = StringUtils.sha256HexOf(array.toString());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "mode_ringer_streams_affected", threeDsIndex = "A108")
    private static String getModeRingerStreamsAffected(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_p2p_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A035")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifiP2pSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        final Boolean data = wifiManager.isP2pSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_development_settings_enabled", minOSVersion = 17, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A090")
    private static Boolean isDevelopmentSettingsEnabled(final Context context) {
        Boolean data = "1".equals(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tts_enabled_plugins", threeDsIndex = "A083")
    private static String getTtsEnabledPlugins(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_ENABLED_PLUGINS);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "end_button_behavior", threeDsIndex = "A105")
    private static String getEndButtonBehavior(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), "end_button_behavior");

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_voice_capable", minOSVersion = 22, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A026")
    @SuppressLint("NewApi")
    private static Boolean isTmVoiceCapable(final Context context) {
        Boolean data = getTelephonyManager(context).isVoiceCapable();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_type", threeDsIndex = "A058")
    private static String getBuildType(final Context context) {
        String data = Build.TYPE;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "system_available_features_hash", threeDsIndex = "A127")
    private static String getSystemAvailableFeaturesHash(final Context context) throws JSONException {
        final String features = getSystemAvailableFeaturesJson(context);
        // Hashes the feature JSON. A JSONException while building it propagates through this
        // method's throws clause.
        String data = StringUtils.sha256HexOf(features);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "bluetooth_discoverability", threeDsIndex = "A100")
    private static String getBluetoothDiscoverability(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.BLUETOOTH_DISCOVERABILITY);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_preferred_network_offload_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A036")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifiPreferredNetworkOffloadSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        final Boolean data = wifiManager.isPreferredNetworkOffloadSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_dtmf_tone_when_dialing_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A104")
    private static Boolean isDtmfToneWhenDialingEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tts_default_rate", threeDsIndex = "A081")
    private static String getTtsDefaultRate(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "external_storage_state", threeDsIndex = "A129")
    private static String getExternalStorageState(final Context context) {
        String data = Environment.getExternalStorageState();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_is_world_phone", minOSVersion = 23, permission = Manifest.permission.READ_PHONE_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A027")
    @SuppressLint("NewApi")
    private static Boolean isTmWorldPhone(final Context context) {
        Boolean data = getTelephonyManager(context).isWorldPhone();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_user", threeDsIndex = "A059")
    private static String getBuildUser(final Context context) {
        String data = Build.USER;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "system_shared_library_names_hash", threeDsIndex = "A128")
    private static String getSystemSharedLibraryNamesHash(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final String[] names = pm.getSystemSharedLibraryNames();
        // Wraps the library names in a JSONArray so the hashed text is a JSON list, for example
        // ["a","b"], in the order PackageManager returned them.
        final JSONArray list = new JSONArray(Arrays.asList(names));
        String data = StringUtils.sha256HexOf(list.toString());

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "bluetooth_discoverability_timeout", threeDsIndex = "A101")
    private static String getBluetoothDiscoverabilityTimeout(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "mute_streams_affected", threeDsIndex = "A110")
    private static String getMuteStreamsAffected(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.MUTE_STREAMS_AFFECTED);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_scan_always_available", minOSVersion = 18, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A037")
    @SuppressLint("MissingPermission")
    private static Boolean isWifiScanAlwaysAvailable(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        // isScanAlwaysAvailable reflects the user's scan-always setting at call time.
        final Boolean data = wifiManager.isScanAlwaysAvailable();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_haptic_feedback_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A107")
    private static Boolean isHapticFeedbackEnabled(final Context context) {
        Boolean data = "1".equals(Settings.System.getString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tts_default_synth", threeDsIndex = "A082")
    private static String getTtsDefaultSynth(final Context context) {
        String data = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "font_scale", threeDsIndex = "A106")
    private static String getFontScale(final Context context) {
        String data = Settings.System.getString(context.getContentResolver(), Settings.System.FONT_SCALE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "tm_line1_number", permission = Manifest.permission.READ_PHONE_STATE, threeDsIndex = "A005")
    @SuppressLint("MissingPermission")
    private static String getTmLine1Number(final Context context) {
        String data = getTelephonyManager(context).getLine1Number();
        // Empty and null both become "", so an empty number is never hashed. Any other value is
        // reported only as its hash.
        if (StringUtils.isNotEmpty(data)) {
            data = StringUtils.sha256HexOf(data);
        } else {
            data = "";
        }

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "cellular_network_ip_address", threeDsIndex = "C010")
    private static synchronized String getCellularNetworkIpAddress(final Context context) {
        // Hold the last IPv4 address and the last IPv6 address seen on a matching interface. A
        // later match overwrites an earlier one.
        String ip4 = null;
        String ip6 = null;
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                final NetworkInterface intf = interfaces.nextElement();
                final Enumeration<InetAddress> addrs = intf.getInetAddresses();

                while (addrs.hasMoreElements()) {
                    final InetAddress addr = addrs.nextElement();
                    boolean isLocalAddr = addr.isLoopbackAddress();
                    // Only interfaces whose name begins with "rmnet" count, and loopback addresses
                    // on them are excluded. All other interfaces are skipped.
                    boolean isCellularAddr = intf.getName().startsWith("rmnet");
                    if (!isLocalAddr && isCellularAddr) {
                        final boolean isIPv6 = addr instanceof Inet6Address;
                        if (isIPv6) {
                            // An IPv6 host address can carry a scope after %, which is cut off:
                            // fe80::1%rmnet0 becomes fe80::1. The split on / is applied to both
                            // families.
                            ip6 = addr.getHostAddress().split("/")[0].split("%")[0];
                        } else {
                            ip4 = addr.getHostAddress().split("/")[0];
                        }
                    }
                }
            }
        } catch (final SocketException ex) {
        }
        // An IPv4 address wins whenever one was found. A SocketException while listing interfaces
        // is swallowed and leaves whatever was collected before it.
        if (ip4 != null) {
            return ip4;
        }
        if (ip6 != null) {
            return ip6;
        }
        // Returns an empty string, not null, when no cellular address was found.
        return "";
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "network_operator_name", threeDsIndex = "A010")
    private static String getNetworkOperatorName(final Context context) {
        String data = getTelephonyManager(context).getNetworkOperatorName();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "build_board", threeDsIndex = "A042")
    private static String getBuildBoard(final Context context) {
        String data = Build.BOARD;

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "network_preference", minOSVersion = 17, threeDsIndex = "A092")
    private static String getNetworkPreference(final Context context) {
        // The Global setting string is returned as is, or null when unset.
        String data = Settings.Global.getString(context.getContentResolver(), Settings.Global.NETWORK_PREFERENCE);

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "wifi_is_tdls_supported", minOSVersion = 21, permission = Manifest.permission.ACCESS_WIFI_STATE, returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A038")
    @SuppressLint({"MissingPermission", "NewApi"})
    private static Boolean isWifiTdlsSupported(final Context context) {
        final WifiManager wifiManager = getWifiManager(context);
        final Boolean data = wifiManager.isTdlsSupported();

        return data;
    }

    @SuppressWarnings("unused")
    @DeviceProperty(attrName = "is_install_non_market_apps_enabled", returnType = ValidationCheck.ValueType.BOOLEAN, threeDsIndex = "A076")
    private static Boolean isInstallNonMarketAppsEnabled(final Context context) {
        // Unlike most toggles read by literal here, this one uses the Settings.Secure constant.
        // The result is true only for "1".
        Boolean data = "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS));

        return data;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so any Throwable is thrown unchanged. At
        // each call site T is inferred as an unchecked type, so the compiler asks for no throws
        // clause. The RuntimeException return type lets callers write throw sneakyThrow(...) so
        // the compiler treats that path as ending, though this method never actually returns.
        throw (T) thrown;
    }
}
