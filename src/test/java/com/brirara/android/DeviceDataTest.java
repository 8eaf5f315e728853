/*
 * Tests the device checks the SDK collects before authentication. AttributeManager.collectValues
 * runs every ValidationCheck and gives each one a reason, either a value or a code.
 * ValidationResults turns those reasons into warnings and the DD, DPNA, SW and DV payload. Further
 * tests cover the pieces behind single checks: the advertising id lookup through a bound Binder,
 * the root detector's shell reading, the per-version SDK app id and the tampering check.
 */
package com.brirara.android;

import static host.HostAppExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import playservices.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps each check's name to the text of its reason, so a check that could not run shows its
     * code instead of a value.
     */
    private Map<String, String> collect() {
        Map<String, String> values = new HashMap<>();
        for (ValidationCheck check : new AttributeManager(app).collectValues(app)) {
            values.put(check.getName(), check.getReason().toString());
        }
        return values;
    }

    /**
     * Builds a check with just a name and sets its reason field directly, so the test chooses
     * every outcome.
     */
    private static ValidationCheck check(String name, ValidationCheck.Reason reason) {
        ValidationCheck check = new ValidationCheck(name, null, null);
        check.reason = reason;
        return check;
    }

    /** Runs the call on a worker thread while the main looper serves it, as the SDK does. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        // FutureTask keeps either the result or the thrown exception; task.get rethrows a failure
        // inside ExecutionException, which the tests unwrap with getCause.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The main looper has to keep running while the worker waits, because the service
        // connection is delivered on the main thread.
        await(() -> task.isDone() ? task : null);
        return task.get();
    }

    /** Installs the Play Store and has a bind to the advertising identifier service reach the given Binder. */
    private void playStoreWith(Binder service) {
        // Robolectric gives the Binder only to a bind on the registered Intent; the store package
        // is installed as well because the lookup also looks for it.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        shadowOf(app.getPackageManager()).installPackage(playStore);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
    }

    @Test
    public void runsEveryDeviceCheckWithItsReason() {
        Map<String, String> values = collect();

        // 156 checks in all; without the five SW warnings this leaves the 151 that
        // AuthenticateTest expects in the payload.
        assertEquals(156, values.size());
        assertEquals("RE03", values.get("A035")); // needs ACCESS_WIFI_STATE
        assertEquals("RE02", values.get("A067")); // up to API 26 only
        assertEquals("RE04", values.get("A069")); // no android id here
        assertEquals("<n/a>", values.get("C007")); // the advertising id lookup fails: its default
        assertEquals("0", values.get("SW04")); // no debugger

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // Once the permission is granted the check actually runs and gives 0 or 1 instead of a
        // code.
        assertTrue(Arrays.asList("0", "1").contains(collect().get("A035")));
    }

    @Test
    public void warningsWithTheirMessagesAndThePayload() throws Exception {
        // The checks are given in mixed order. SW03 with "1" becomes a warning, while SW01 with
        // "0" does not.
        ValidationResults results = new ValidationResults(app, Arrays.asList(
                check("SW03", new ValidationCheck.Reason("1")),
                check("SW01", new ValidationCheck.Reason("0")),
                check("A001", new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.PERMISSION_NOT_GRANTED)),
                check("A012", new ValidationCheck.Reason("1"))));

        assertEquals("[SW03]", results.getWarnings().keySet().toString());
        assertEquals(app.getString(StringIds.WARNING_SW03),
                ReflectionHelpers.getField(results.getWarnings().get("SW03"), "message"));

        // Values go to DD, the PERMISSION_NOT_GRANTED reason goes to DPNA as RE03, and raised
        // warnings go to SW. With DV that makes exactly four keys, and SW01 appears nowhere.
        JSONObject payload = new JSONObject(new ResultsPayload.Builder(results).build().toString());
        assertEquals("{\"A012\":\"1\"}", payload.getJSONObject("DD").toString());
        assertEquals("{\"A001\":\"RE03\"}", payload.getJSONObject("DPNA").toString());
        assertEquals("[\"SW03\"]", payload.getJSONArray("SW").toString());
        assertEquals("1.5", payload.getString("DV"));
        assertEquals(4, payload.length());
    }

    @Test
    public void advertisingIdComesFromTheBoundServiceOnlyWithThePlayStore() throws Exception {
        AdvertisingIdProvider provider = new AdvertisingIdProvider();
        // Called on the main thread, the lookup throws IllegalStateException at once.
        assertThrows(IllegalStateException.class, () -> provider.getAdvertisingId(app));

        // Off the main thread but without the store installed, the lookup fails with IOException.
        ExecutionException noStore = assertThrows(ExecutionException.class,
                () -> offMainThread(() -> provider.getAdvertisingId(app)));
        assertTrue(noStore.getCause() instanceof IOException);

        AdvertisingIdService service = new AdvertisingIdService();
        playStoreWith(service);

        // With the store installed, the id read through the bound service is the one that service
        // object holds.
        assertEquals(service.advertisingId(), offMainThread(() -> provider.getAdvertisingId(app)).getAdvertisingId());

        // on the main thread the service's connection can't arrive: the check gives up after five seconds
        Method check = DeviceInfo.class.getDeclaredMethod("getAdvertisingIdentifier", Context.class);
        check.setAccessible(true);
        // Method.invoke wraps the private method's TimeoutException in an
        // InvocationTargetException.
        InvocationTargetException timedOut = assertThrows(InvocationTargetException.class, () -> check.invoke(null, app));
        assertTrue(timedOut.getCause() instanceof TimeoutException);
        await(() -> app); // lets the connection reach the waiting lookup
    }

    @Test
    public void aCheckFailingWithAnIllegalArgumentIsBlankAndTheOthersGoOn() throws Exception {
        // Every transaction gets an IllegalArgumentException written into the reply, and the
        // caller rethrows it when it reads the reply.
        playStoreWith(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new IllegalArgumentException("no advertising id for this user"));
                return true;
            }
        });

        Map<String, String> values = offMainThread(this::collect);
        assertEquals(156, values.size());
        // C007 then gets RE04 rather than its default, and all 156 checks are still collected.
        assertEquals("RE04", values.get("C007"));
    }

    @Test
    public void rootCheckReadsAShellAnswerOfExactlyOneBuffer() throws Exception {
        RootDetector detector = new RootDetector();
        String listing = new String(new char[500]).replace('\0', 'x');
        // The detector's streams are replaced with in-memory ones so no shell runs; the
        // 500-character answer must come back unchanged.
        ReflectionHelpers.setField(detector, "stdinWriter", new OutputStreamWriter(new ByteArrayOutputStream()));
        ReflectionHelpers.setField(detector, "stdoutReader", new InputStreamReader(new ByteArrayInputStream(listing.getBytes())));
        ReflectionHelpers.setField(detector, "stderrReader", new InputStreamReader(new ByteArrayInputStream(new byte[0])));

        assertEquals(listing, detector.runShellCommand("ls", "/system/app/"));
    }

    @Test
    public void sdkAppIdIsKeptPerAppVersion() {
        // Two stores on the same app version share one id. Raising versionCode to 2 makes a new
        // id, which is then kept for that version.
        String first = new SdkAppIdStore(app).getOrCreateAppId();
        assertEquals(first, new SdkAppIdStore(app).getOrCreateAppId());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        String second = new SdkAppIdStore(app).getOrCreateAppId();
        assertNotEquals(first, second);
        assertEquals(second, new SdkAppIdStore(app).getOrCreateAppId());
    }

    @Test
    public void tamperedWhenTheClassLoaderCannotBeScanned() {
        // Under Robolectric the class loader cannot be scanned, and the detector counts that case
        // as tampered.
        assertTrue(new TamperingDetector().isTampered(app));
    }
}
