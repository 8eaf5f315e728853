/*
 * Exercises the authentication step of SplitSdkClientImpl under Robolectric. Each test first runs
 * handleAuthentication to completion, then calls handleResult with an AuthenticateSpec, which
 * posts a form to a SplitSdkServer on loopback and starts the challenge screen with the page it
 * returns. The tests then check three things: which forms reached the server, what the page's
 * script got back over the splitSdkClient bridge, and which AuthListener method a Recorder saw.
 * Screens.reset runs before each test because the screen and LocalBroadcastManager keep static
 * state that would otherwise carry over from one test to the next.
 */
package com.brirara.android;

import static host.HostAppExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import errors.InvalidInputException;
import errors.SdkError;
import host.HostAppExample;
import splitserver.SplitSdkServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateTest {

    private static final String GROUP = "com.msignia.splitsdk";
    private static final String APPEARANCE = "challenge-screen-appearance";

    @Before
    public void setUp() {
        Screens.reset();
    }

    /**
     * Returns a client whose initialisation has finished, because handleResult refuses to run
     * while the device checks are still being collected. The lambda gives null until the
     * listener's onSuccess has set done[0], so await keeps the main looper going until then.
     */
    private static SplitSdkClientImpl initialised(SdkConfig config) throws Exception {
        SplitSdkClientImpl sdk = new SplitSdkClientImpl();
        // A one-element array lets the anonymous listener set the flag from its callback, since a
        // local boolean could not be assigned from inside it.
        boolean[] done = new boolean[1];
        sdk.handleAuthentication(config, InitialiseTest.listener(done));
        await(() -> done[0] ? done : null);
        return sdk;
    }

    /**
     * Fills every field handleResult needs, so each test can blank or break just one of them to
     * reach a failure path; the token "{}" is readable JSON.
     */
    private static AuthenticateSpec spec(Activity activity, String serverUrl) {
        AuthenticateSpec spec = new AuthenticateSpec();
        spec.setActivity(activity);
        spec.setSplitSdkServerUrl(serverUrl);
        spec.setCardId("card-1");
        spec.setUserId("user-1");
        spec.setOrderId("order-1");
        spec.setThreeDsData(new AuthTokens.Token("{}"));
        return spec;
    }

    @Test
    public void authenticatesThroughTheServerAndTheSessionPage() throws Exception {
        // play runs the whole flow as a host app would, and the assertions below only read what
        // the host kept: the posted form, the page and the answers.
        HostAppExample host = new HostAppExample();
        host.play();

        assertEquals("card-4000", host.form.get("cardId"));
        assertEquals("user-17", host.form.get("userId"));
        assertEquals("order-2026-0042", host.form.get("orderId"));
        assertEquals("https://merchant.example/exchange?order=2026-0042&step=1", host.form.get("exchangeTransactionDetailsUrl"));
        assertEquals("https://merchant.example/result", host.form.get("transactionResultUrl"));
        assertEquals("merchant-auth-1", host.form.get("merchantAuthInfo"));
        assertTrue(host.page.contains("Order order-2026-0042"));

        JSONObject params = null;
        // Each answer is a call whose argument is a JSON message; if several answers mention
        // getAuthRequestParams, the last one wins.
        for (String answer : host.answers) {
            if (answer.contains("\"getAuthRequestParams\"")) {
                // Parsing starts after the first '(' and length() - 1 drops the final character,
                // so only the argument's JSON is read.
                params = new JSONObject(answer.substring(answer.indexOf('(') + 1, answer.length() - 1));
            }
        }
        // params is still null here if no answer carried getAuthRequestParams, and the test then
        // fails on this line.
        JSONObject threeDsData = params.getJSONObject("payload").getJSONObject("threeDsData");
        assertEquals("3ds-tx-81", threeDsData.getString("threeDSServerTransID"));
        assertEquals("01", threeDsData.getString("deviceChannel"));
        assertEquals("1.5", threeDsData.getJSONObject("deviceInfo").getString("DV"));
        // every check but the five SW warnings
        assertEquals(151, threeDsData.getJSONObject("deviceInfo").getJSONObject("DD").length()
                + threeDsData.getJSONObject("deviceInfo").getJSONObject("DPNA").length());
        // A second SdkAppIdStore on the same application returns the id the SDK already stored, so
        // this compares against the value that was actually sent.
        assertEquals(new SdkAppIdStore(RuntimeEnvironment.getApplication()).getOrCreateAppId(), threeDsData.getString("sdkAppID"));

        // The session page's script reports callbackMethod 'authenticated' with transStatus Y and
        // echoes the request's threeDSServerTransID, which is why onAuthenticated, Y and
        // "3ds-tx-81" are expected.
        assertEquals("onAuthenticated", host.callback);
        assertEquals(TransStatus.Y, host.response.getTransStatus());
        assertEquals("3ds-tx-81", host.response.getTransactionId());
    }

    @Test
    public void aFailedPostOrUnreadable3dsDataIsCancelledWith999() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        SplitSdkClientImpl sdk = initialised(new SdkConfig(app));
        // A null spec is rejected synchronously with InvalidInputException, and no listener method
        // is called.
        assertThrows(InvalidInputException.class, () -> sdk.handleResult(null, new Recorder()));

        Recorder unreadable = new Recorder();
        AuthenticateSpec badData = spec(app, "http://127.0.0.1:9/none");
        badData.setThreeDsData(new AuthTokens.Token("{not json"));
        // No await follows because unreadable 3DS data is reported to the listener at once, as
        // onCancelled with code 999.
        sdk.handleResult(badData, unreadable);
        assertEquals("onCancelled", unreadable.method);
        assertEquals("999", unreadable.response.getAuthResult().getCode());
        // The auth result is cast to SdkError to reach getCause, because the failure must keep its
        // underlying parse exception.
        assertTrue(((SdkError) unreadable.response.getAuthResult()).getCause() != null);

        try (SplitSdkServer server = new SplitSdkServer()) {
            Recorder refused = new Recorder();
            AuthenticateSpec noCard = spec(app, server.url());
            // With a null cardId the server refuses the form with 400 and the reason "Missing
            // field: cardId". That reason must reach the description, and no challenge screen may
            // be started.
            noCard.setCardId(null);
            sdk.handleResult(noCard, refused);
            // The post completes asynchronously, so the test waits until the Recorder has a
            // method.
            await(() -> refused.method);
            assertEquals("onCancelled", refused.method);
            assertEquals("999", refused.response.getAuthResult().getCode());
            assertTrue(refused.response.getAuthResult().getDescription().contains("Missing field: cardId"));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    /**
     * Starts one authentication with a fresh activity and waits until the challenge screen is
     * started, by which time the server has stored the form. The loop ends on the newest form
     * because sessions keeps arrival order; the method returns that form's appearance value.
     */
    private static String appearanceSent(SplitSdkClientImpl sdk, SplitSdkServer server) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.handleResult(spec(activity, server.url()), new Recorder());
        await(() -> shadowOf(activity).getNextStartedActivity());
        Map<String, String> form = null;
        for (Map<String, String> session : server.sessions().values()) {
            form = session;
        }
        // configParameters arrives as a JSON object of groups, each mapping names to values.
        return new JSONObject(form.get("configParameters")).getJSONObject(GROUP).getString(APPEARANCE);
    }

    @Test
    public void appearanceIsSentAsGivenOrFollowsNightMode() throws Exception {
        SdkConfig config = new SdkConfig(Robolectric.buildActivity(Activity.class).setup().get());
        SplitSdkClientImpl sdk = initialised(config);
        ConfigParameters params = config.getParameters();

        try (SplitSdkServer server = new SplitSdkServer()) {
            // Without night mode, an explicit "dark" is sent unchanged, and with no value at all
            // "light" is sent.
            params.add(GROUP, APPEARANCE, "dark");
            assertEquals("dark", appearanceSent(sdk, server));
            params.remove(GROUP, APPEARANCE);
            assertEquals("light", appearanceSent(sdk, server));

            // "+night" adds the night qualifier to the running configuration. From here an
            // explicit "light" still wins, while "auto" is resolved to "dark".
            RuntimeEnvironment.setQualifiers("+night");
            params.add(GROUP, APPEARANCE, "light");
            assertEquals("light", appearanceSent(sdk, server));
            params.remove(GROUP, APPEARANCE);
            params.add(GROUP, APPEARANCE, "auto");
            assertEquals("dark", appearanceSent(sdk, server));
            // the configuration the host gave is left as it was
            assertEquals("auto", params.get2(GROUP, APPEARANCE));
        }
    }

    @Test
    public void transactionCompletedCallsTheListenerMethodItsCallbackMethodNames() throws Exception {
        // Pairs the callbackMethod text the page sends with the AuthListener method it must reach.
        // The result payload is the same for all five pairs, so only the dispatch varies.
        String[][] callbacks = {
                {"authenticated", "onAuthenticated"},
                {"notAuthenticated", "onCompleted"},
                {"decoupledAuthBeingPerformed", "onChallengeRequired"},
                {"cancelled", "onCancelled"},
                {"error", "onFailed"}};
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        try (SplitSdkServer server = new SplitSdkServer()) {
            for (String[] callback : callbacks) {
                Recorder recorder = new Recorder();
                // The launcher only starts AuthenticateActivity through an Intent, which
                // Robolectric records but does not run, so the test takes that Intent and builds
                // the activity itself.
                new AuthenticationLauncher().launch(app, Screens.transaction(server.url()), recorder);
                Intent started = await(() -> shadowOf(app).getNextStartedActivity());
                ActivityController<AuthenticateActivity> screen = Robolectric.buildActivity(AuthenticateActivity.class, started).setup();

                // transactionCompleted sent over the bridge delivers the result: cardholderInfo
                // and both transaction ids go into the response, and errorCode and errorDetails go
                // into its auth result.
                Screens.post(screen.get(), "{\"messageType\":\"transactionCompleted\",\"payload\":{\"callbackMethod\":\""
                        + callback[0] + "\",\"authenticationResult\":{\"transStatus\":\"N\",\"threeDSServerTransID\":\"tx-9\","
                        + "\"splitSdkServerTransID\":\"srv-9\",\"cardholderInfo\":\"Call your bank\","
                        + "\"errorCode\":\"305\",\"errorDescription\":\"Declined\",\"errorDetails\":\"limit\"}}}");

                // The callback text serves as the assertion message, so a failure names the
                // mapping that broke.
                assertEquals(callback[0], callback[1], recorder.method);
                assertEquals(TransStatus.N, recorder.response.getTransStatus());
                assertEquals("tx-9", recorder.response.getTransactionId());
                assertEquals("srv-9", recorder.response.getServerTransId());
                assertEquals("Call your bank", recorder.response.getCardholderInfo());
                assertEquals("305", recorder.response.getAuthResult().getCode());
                assertEquals("limit", recorder.response.getAuthResult().getDetails());
                // The screen must finish itself once it has delivered the result; it is then torn
                // down so the next pass starts with no live screen.
                assertTrue(screen.get().isFinishing());
                screen.pause().stop().destroy();
            }
        }
    }
}
