/*
 * Tests handleAuthentication, the call that initialises the SDK. It checks its arguments and the
 * locale synchronously, applies the locale to the activity's resources, loads device data in the
 * background and only then calls onSuccess. The listener helper is shared with AuthenticateTest
 * and fails the test on onError.
 */
package com.brirara.android;

import static host.HostAppExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import errors.InvalidInputException;
import errors.SdkAlreadyInitializedException;
import errors.SdkNotInitializedException;

@RunWith(RobolectricTestRunner.class)
public class InitialiseTest {

    /**
     * The JVM default locale is global, so it is saved here and restored after each test.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private Activity app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    static CompletionListener listener(boolean[] done) {
        return new CompletionListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(Exception exception) {
                throw new AssertionError(exception);
            }
        };
    }

    @Test
    public void appliesTheLocaleAndCallsOnSuccessAfterTheBackgroundLoad() throws Exception {
        // SdkConfig takes the default locale when it is constructed, as the unknown-locale case
        // below also relies on.
        Locale.setDefault(Locale.GERMANY);
        SplitSdkClientImpl sdk = new SplitSdkClientImpl();
        boolean[] done = new boolean[1];

        sdk.handleAuthentication(new SdkConfig(app), listener(done));

        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);
        // onSuccess is never called from inside handleAuthentication; it waits for the background
        // load.
        assertFalse(done[0]);
        // not initialised while the checks are still being collected
        assertThrows(SdkNotInitializedException.class, () -> sdk.handleResult(new AuthenticateSpec(), new Recorder()));
        await(() -> done[0] ? done : null);
    }

    @Test
    public void refusesMissingArgumentsAnUnknownLocaleAndASecondCall() {
        SplitSdkClientImpl sdk = new SplitSdkClientImpl();
        CompletionListener listener = listener(new boolean[1]);

        assertThrows(InvalidInputException.class, () -> sdk.handleAuthentication(null, listener));
        assertThrows(InvalidInputException.class, () -> sdk.handleAuthentication(new SdkConfig(app), null));
        assertThrows(InvalidInputException.class, () -> sdk.handleAuthentication(new SdkConfig(null), listener));

        // The default is restored right after the config is built, so only that config carries the
        // unknown locale.
        Locale.setDefault(new Locale("xx", "YY"));
        SdkConfig unknownLocale = new SdkConfig(app);
        Locale.setDefault(defaultLocale);
        InvalidInputException invalid = assertThrows(InvalidInputException.class,
                () -> sdk.handleAuthentication(unknownLocale, listener));
        assertEquals("Invalid value of parameter 'locale'", invalid.getMessage());

        // After one accepted call, any later call fails, even before the first call's background
        // load has finished.
        sdk.handleAuthentication(new SdkConfig(app), listener);
        SdkAlreadyInitializedException again = assertThrows(SdkAlreadyInitializedException.class,
                () -> sdk.handleAuthentication(new SdkConfig(app), listener));
        assertEquals(app.getString(StringIds.ALREADY_INITIALIZED), again.getMessage());
    }
}
