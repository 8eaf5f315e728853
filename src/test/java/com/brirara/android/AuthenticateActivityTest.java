/*
 * Exercises AuthenticateActivity under Robolectric through the Screens helper, which starts
 * screens for a transaction, posts bridge messages and reads what was last loaded into the script
 * WebView. Every reply to the page arrives as a javascript:downloadSdkCallback(...) URL that
 * answer() unwraps into JSON, so most assertions read the last loaded URL rather than a return
 * value. setUp resets Screens before each test so every test starts from the same state, which the
 * lost-state test relies on when it checks that the dialog appears only once.
 */
package com.brirara.android;

import static host.HostAppExample.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The challenge screen, its bridge to the session page and its challenge submissions.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {

    /**
     * Used as the transaction's server URL; the first test expects it back as the base URL of the
     * session page.
     */
    private static final String SERVER = "http://127.0.0.1:8/sdk-client/v1";

    @Before
    public void setUp() {
        Screens.reset();
    }

    private static JSONObject answer(String loadedUrl) throws Exception {
        // Fails with the URL as the message when the last load is not a callback, for example
        // about:blank.
        assertTrue(loadedUrl, loadedUrl.startsWith("javascript:downloadSdkCallback("));
        // Cuts off the prefix and the closing parenthesis:
        // javascript:downloadSdkCallback('{"a":1}') leaves '{"a":1}', whose quotes are removed
        // below.
        String json = loadedUrl.substring("javascript:downloadSdkCallback(".length(), loadedUrl.length() - 1);
        // some messages go to the script as a quoted string, some as an object literal
        return new JSONObject(json.startsWith("'") ? json.substring(1, json.length() - 1) : json);
    }

    private static String challengeAction(AuthenticateActivity screen) throws Exception {
        // Expects the latest reply to be a threeDsHtmlChallenge message and returns its payload as
        // JSON text, such as {"action":"cancel"}.
        JSONObject message = answer(Screens.lastLoaded(screen));
        assertEquals("threeDsHtmlChallenge", message.getString("messageType"));
        return message.getJSONObject("payload").toString();
    }

    @Test
    public void loadsTheSessionPageAndCancelsFromItsActionBarAndBack() throws Exception {
        AuthenticateActivity screen = Screens.start(Screens.transaction(SERVER)).get();

        assertNotNull(screen.findViewById(ViewIds.CONTAINER));
        assertNotNull(screen.findViewById(ViewIds.PROGRESS_BAR));
        // The challenge view starts hidden; only a threeDsHtmlChallenge message shows it.
        assertEquals(View.GONE, screen.getChallengeView().getVisibility());
        assertEquals(SERVER, shadowOf(screen.getSdkWebView()).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<html><body>session page</body></html>", shadowOf(screen.getSdkWebView()).getLastLoadDataWithBaseURL().data);

        // The Cancel menu item sends a cancel action to the page instead of closing the screen.
        Screens.cancelButton(screen).performClick();
        assertEquals("{\"action\":\"cancel\"}", challengeAction(screen));

        // Loading about:blank changes the last loaded URL, so the next check proves the back press
        // produced a fresh reply.
        screen.getSdkWebView().loadUrl("about:blank");
        screen.onBackPressed();
        assertEquals("{\"action\":\"cancel\"}", challengeAction(screen));
        // Back is turned into the same cancel message and does not finish the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tellsThePageWhenTheAppReturnsAndKeepsTheChallengeAcrossRecreation() throws Exception {
        ActivityController<AuthenticateActivity> controller = Screens.start(Screens.transaction(SERVER));
        AuthenticateActivity screen = controller.get();

        // Pausing and then resuming counts as returning to the foreground, and the page is told
        // so.
        controller.pause().resume();
        assertEquals("appReturnedToForeground", answer(Screens.lastLoaded(screen)).getString("messageType"));

        // The screen decodes acsHTML from URL-safe Base64 without line breaks.
        String page = Base64.encodeToString("<p>Enter the code</p>".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        Screens.post(screen, "{\"messageType\":\"threeDsHtmlChallenge\",\"payload\":{\"acsHTML\":\"" + page + "\"}}");
        assertEquals(View.VISIBLE, screen.getChallengeView().getVisibility());
        // Showing a challenge swaps the views: the challenge view becomes visible and the script
        // view is hidden.
        assertEquals(View.GONE, screen.getSdkWebView().getVisibility());
        assertEquals("<p>Enter the code</p>", shadowOf(screen.getChallengeView()).getLastLoadDataWithBaseURL().data);

        // Adds a history entry, so recreation must restore the challenge view's saved state, not
        // reload the first challenge HTML.
        shadowOf(screen.getChallengeView()).pushEntryToHistory("data:text/html,step-2");
        controller.recreate();
        AuthenticateActivity recreated = controller.get();
        assertEquals(View.VISIBLE, recreated.getChallengeView().getVisibility());
        assertEquals("data:text/html,step-2", shadowOf(recreated.getChallengeView()).getLastLoadedUrl());
    }

    @Test
    public void lostTransactionStateShowsTheDialogOnce() {
        // Opened this way the screen has no transaction context, as asserted below, and shows the
        // lost-state dialog.
        ActivityController<AuthenticateActivity> controller = Screens.open(Screens.transaction(SERVER));
        AuthenticateActivity screen = controller.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(StringIds.LOST_STATE_MESSAGE), shadowOf(dialog).getMessage().toString());
        assertEquals(screen.getString(StringIds.LOST_STATE_TITLE), shadowOf(dialog).getTitle().toString());
        assertNull(screen.getTransactionContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action runs on the looper, so the screen is finishing only after
        // idling.
        Screens.idle();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        AuthenticateActivity second = Screens.open(Screens.transaction(SERVER)).get();
        assertTrue(second.isFinishing());
        // The second screen finishes at once without a new dialog: the latest dialog is still the
        // first one.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bridgePersistsReadsAndDeletesData() throws Exception {
        AuthenticateActivity screen = Screens.start(Screens.transaction(SERVER)).get();

        // Every payload key is stored; the reply echoes the messageType and the token.
        JSONObject stored = answer(Screens.post(screen, "{\"messageType\":\"persistData\",\"token\":\"7\",\"payload\":{\"card\":\"4000\",\"step\":\"2\"}}"));
        assertEquals("persistData", stored.getString("messageType"));
        assertEquals("7", stored.getString("token"));

        JSONObject read = answer(Screens.post(screen, "{\"messageType\":\"getPersistedData\",\"payload\":{\"keys\":[\"card\",\"other\"]}}"));
        // A key that was never stored comes back as JSON null, as "other" does here.
        assertEquals("{\"card\":\"4000\",\"other\":null}", read.getJSONObject("payload").toString());

        JSONObject deleted = answer(Screens.post(screen, "{\"messageType\":\"deletePersistedData\",\"payload\":{\"keys\":[\"card\"]}}"));
        // The delete reply lists the removed keys with their old values; "step" is left stored, as
        // the next read shows.
        assertEquals("{\"card\":\"4000\"}", deleted.getJSONObject("payload").toString());
        JSONObject after = answer(Screens.post(screen, "{\"messageType\":\"getPersistedData\",\"payload\":{\"keys\":[\"card\",\"step\"]}}"));
        assertEquals("{\"card\":null,\"step\":\"2\"}", after.getJSONObject("payload").toString());
    }

    @Test
    public void bridgeAnswersUnknownMessagesAndUnopenableOobApps() throws Exception {
        AuthenticateActivity screen = Screens.start(Screens.transaction(SERVER)).get();

        // An unknown messageType is answered with splitSdkClientError naming the type it did not
        // recognise.
        JSONObject error = answer(Screens.post(screen, "{\"messageType\":\"makeCoffee\",\"token\":\"9\"}"));
        assertEquals("splitSdkClientError", error.getString("messageType"));
        assertEquals("makeCoffee", error.getJSONObject("payload").getString("errorMessageType"));
        assertEquals("MESSAGE_NOT_RECOGNIZED", error.getJSONObject("payload").getString("errorDescription"));

        // With activity checking on, startActivity fails when nothing resolves the intent, so
        // opening the out-of-band app URL fails and the page gets oobAppLinkingError.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.post(screen, "{\"messageType\":\"openOobAppURL\",\"payload\":{\"oobAppURL\":\"bankapp://approve/1\"}}");
        assertEquals("oobAppLinkingError", answer(Screens.lastLoaded(screen)).getString("messageType"));
    }

    @Test
    public void challengeSubmissionsAreSentAndNothingElseLoads() throws Exception {
        AuthenticateActivity screen = Screens.start(Screens.transaction(SERVER)).get();
        WebView challengeView = screen.getChallengeView();
        // The cast fails if the screen installs a client of any other class on the challenge view.
        ChallengeWebViewClient client = (ChallengeWebViewClient) shadowOf(challengeView).getWebViewClient();

        // Returns true for a submission as well; the query x=1 reaches the page as
        // submitFormResult once the looper idles.
        assertTrue(client.shouldOverrideUrlLoading(challengeView, request("https://emv3ds/challenge?x=1")));
        Screens.idle();
        assertEquals("{\"action\":\"submit\",\"submitFormResult\":\"x=1\"}", challengeAction(screen));

        screen.getSdkWebView().loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(challengeView, request("https://acs.example/next")));
        Screens.idle();
        // The last load is still about:blank, so overriding a URL that is not a submission sent
        // nothing to the page.
        assertEquals("about:blank", Screens.lastLoaded(screen));

        client.shouldInterceptRequest(challengeView, request("https://emv3ds/challenge?Answer=AbC"));
        Screens.idle();
        // The prefix match ignores case, but the query keeps its case, so Answer=AbC arrives
        // unchanged.
        assertEquals("{\"action\":\"submit\",\"submitFormResult\":\"Answer=AbC\"}", challengeAction(screen));

        WebResourceResponse skipped = client.shouldInterceptRequest(challengeView, request("https://acs.example/logo.png"));
        // The skipped response has an empty body, so zero bytes are available.
        assertEquals(0, skipped.getData().available());
        // data: HTML and image URLs return null, so the WebView loads them itself.
        assertNull(client.shouldInterceptRequest(challengeView, request("data:text/html,<p>hi</p>")));
        assertNull(client.shouldInterceptRequest(challengeView, request("data:image/png;base64,AAAA")));
    }
}
