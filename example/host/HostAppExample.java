/*
 * Runs one full authentication through the SDK under Robolectric, from initialisation to the
 * listener callback, and prints each step. Between steps play() polls with await(), which keeps
 * idling the main looper, because the SDK finishes its work on other threads and posts back to the
 * UI thread. The host has to start the screen itself from the intent the SDK queued on the app
 * activity. post() plays the page's part by invoking the bridge object by reflection and keeps any
 * javascript: URL the SDK loads in reply. The public fields hold what each step produced and stay
 * readable after play() returns.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brirara.android.AuthListener;
import com.brirara.android.AuthResponse;
import com.brirara.android.AuthTokens;
import com.brirara.android.AuthenticateActivity;
import com.brirara.android.AuthenticateSpec;
import com.brirara.android.CompletionListener;
import com.brirara.android.SdkConfig;
import com.brirara.android.SplitSdkClientImpl;
import com.brirara.android.ViewIds;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import splitserver.SplitSdkServer;

/**
 * The example host app: a plain Activity initialises the SDK, authenticates against the Split SDK
 * server stand-in on 127.0.0.1, starts the AuthenticateActivity the SDK asks for and, since
 * Robolectric's WebView runs no JavaScript, plays the session page's script by posting its
 * messages to the splitSdkClient bridge. Run it with {@code mvn -q test -Dtest=HostAppExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /** The form the server got, the page it made, each answer the SDK gave the page, the callback. */
    public Map<String, String> form;
    public String page;
    /**
     * Filled in order: each reply post() sees, plus the URL loaded after the challenge submission.
     */
    public final List<String> answers = new ArrayList<>();
    /**
     * Stays null until a listener method runs done(); the wait at the end of play() polls it.
     */
    public String callback;
    public AuthResponse response;

    @Test
    public void hostApp() throws Exception {
        play();
    }

    public void play() throws Exception {
        // try-with-resources closes the server when play ends, whether it returns or throws.
        try (SplitSdkServer server = new SplitSdkServer()) {
            // setup() takes the activity through create, start and resume, so it can serve as the
            // SDK's context and start the screen.
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();

            SplitSdkClientImpl sdk = new SplitSdkClientImpl();
            SdkConfig config = new SdkConfig(app);
            config.getParameters().add("com.msignia.splitsdk", "challenge-screen-appearance", "dark");
            // A one-element array because the anonymous listener may capture only effectively
            // final locals, yet must flip the flag.
            boolean[] ready = new boolean[1];
            sdk.handleAuthentication(config, new CompletionListener() {
                @Override
                public void onSuccess() {
                    ready[0] = true;
                }

                @Override
                public void onError(Exception exception) {
                    // Throws rather than setting ready, so ready stays false and the wait below
                    // does not return.
                    throw new IllegalStateException("initialisation failed", exception);
                }
            });
            // The probe returns app once ready is set; any non-null value ends the wait, and the
            // value is not used.
            await(() -> ready[0] ? app : null);
            System.out.println("SDK initialised");

            AuthenticateSpec spec = new AuthenticateSpec();
            spec.setActivity(app);
            spec.setSplitSdkServerUrl(server.url());
            spec.setCardId("card-4000");
            spec.setUserId("user-17");
            spec.setOrderId("order-2026-0042");
            spec.setExchangeTransactionDetailsUrl("https://merchant.example/exchange?order=2026-0042&step=1");
            spec.setTransactionResultUrl("https://merchant.example/result");
            // The 3DS data goes in as raw JSON text; it must be a JSON object, or reading it back
            // inside the SDK fails.
            spec.setThreeDsData(new AuthTokens.Token("{\"threeDSServerTransID\":\"3ds-tx-81\",\"messageVersion\":\"2.2.0\"}"));
            spec.setMerchantAuthInfo("merchant-auth-1");
            // Every callback goes through done(), which records its name, so play() reports
            // whichever one arrives.
            sdk.handleResult(spec, new AuthListener() {
                public void onAuthenticated(AuthResponse r) { done("onAuthenticated", r); }
                public void onChallengeRequired(AuthResponse r) { done("onChallengeRequired", r); }
                public void onFailed(AuthResponse r) { done("onFailed", r); }
                public void onCompleted(AuthResponse r) { done("onCompleted", r); }
                public void onCancelled(AuthResponse r) { done("onCancelled", r); }
            });

            // Robolectric starts no activity by itself: the host starts the one the SDK asked for
            Intent started = await(() -> shadowOf(app).getNextStartedActivity());
            // Building from the captured intent gives the screen the extras the SDK put in it;
            // setup() runs its lifecycle so it loads the session page.
            AuthenticateActivity screen = Robolectric.buildActivity(AuthenticateActivity.class, started).setup().get();
            // Takes the first entry of sessions(); this run creates one transaction on a new
            // server.
            form = server.sessions().values().iterator().next();
            System.out.println("Server got: " + form);
            WebView script = scriptView(screen);
            // Robolectric records loadDataWithBaseURL calls without rendering, so the HTML can be
            // read back as plain text.
            page = shadowOf(script).getLastLoadDataWithBaseURL().data;
            System.out.println("Page loaded from " + shadowOf(script).getLastLoadDataWithBaseURL().baseUrl + ":\n" + page);

            // Tokens 1 to 5 tag each request; post() records the SDK's reply whenever the script
            // view's last loaded URL changes.
            post(script, "{\"messageType\":\"clientInfo\",\"token\":\"1\",\"payload\":{\"version\":\"1.0\"}}");
            post(script, "{\"messageType\":\"getAuthRequestParams\",\"token\":\"2\"}");
            post(script, "{\"messageType\":\"persistData\",\"token\":\"3\",\"payload\":{\"lastOrder\":\"order-2026-0042\"}}");
            post(script, "{\"messageType\":\"getPersistedData\",\"token\":\"4\",\"payload\":{\"keys\":[\"lastOrder\"]}}");
            String challenge = "<form action=\"https://emv3ds/challenge\"><input name=\"otp\"><button>OK</button></form>";
            // acsHTML is sent as URL-safe Base64 without line breaks.
            post(script, "{\"messageType\":\"threeDsHtmlChallenge\",\"token\":\"5\",\"payload\":{\"acsHTML\":\""
                    + Base64.encodeToString(challenge.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP) + "\"}}");
            // After threeDsHtmlChallenge the SDK loads the decoded form into this view, which is
            // read back below.
            WebView challengeView = screen.findViewById(ViewIds.CHALLENGE_VIEW);
            System.out.println("Challenge shown: " + shadowOf(challengeView).getLastLoadDataWithBaseURL().data);

            // the person answers the challenge; the page's form submits to the challenge URL
            shadowOf(challengeView).getWebViewClient().shouldOverrideUrlLoading(challengeView,
                    request("https://emv3ds/challenge?otp=1234"));
            // The submission reaches the activity through runOnUiThread, so the looper must run
            // before the reply is loaded.
            idle();
            // Recorded here because this reply did not come through post().
            answers.add(shadowOf(script).getLastLoadedUrl());
            System.out.println("Submission sent: " + shadowOf(script).getLastLoadedUrl());

            // The session key goes back in splitSdkServerTransID of the result.
            String session = server.sessions().keySet().iterator().next();
            // No token here; callbackMethod names the listener method the page asks for, and the
            // wait below ends on whichever one runs.
            post(script, "{\"messageType\":\"transactionCompleted\",\"payload\":{\"callbackMethod\":\"authenticated\","
                    + "\"authenticationResult\":{\"transStatus\":\"Y\",\"threeDSServerTransID\":\"3ds-tx-81\","
                    + "\"splitSdkServerTransID\":\"" + session + "\"}}}");
            await(() -> callback);
            System.out.println(callback + ": status " + response.getTransStatus() + ", transaction "
                    + response.getTransactionId() + ", server transaction " + response.getServerTransId());
        }
    }

    private void done(String method, AuthResponse r) {
        callback = method;
        response = r;
    }

    /** The script WebView: the one the SDK added to the screen's container beside the challenge view. */
    private static WebView scriptView(AuthenticateActivity screen) {
        ViewGroup container = screen.findViewById(ViewIds.CONTAINER);
        View challengeView = screen.findViewById(ViewIds.CHALLENGE_VIEW);
        // Walks from the last child down and returns the first WebView that is not the challenge
        // view, so the most recently added one wins.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof WebView && container.getChildAt(i) != challengeView) {
                return (WebView) container.getChildAt(i);
            }
        }
        // Reached when the container holds no WebView besides the challenge view.
        throw new IllegalStateException("no script WebView");
    }

    /** What the page's script does: splitSdkClient.postMessage(message). */
    private void post(WebView script, String message) throws Exception {
        // Returns the object the SDK registered under this name with addJavascriptInterface.
        Object bridge = shadowOf(script).getJavascriptInterface("splitSdkClient");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // getMethod finds only public methods; setAccessible lets invoke succeed even when the
        // bridge's class itself is not public.
        postMessage.setAccessible(true);
        // A reply is recognised only by a change of the last loaded URL; a message the SDK does
        // not answer adds nothing.
        String before = shadowOf(script).getLastLoadedUrl();
        System.out.println("Page posts: " + message);
        postMessage.invoke(bridge, message);
        // Runs the UI work the message posted, so any reply's loadUrl has happened before the
        // check.
        idle();
        String loaded = shadowOf(script).getLastLoadedUrl();
        if (loaded != null && !loaded.equals(before)) {
            answers.add(loaded);
            System.out.println("SDK answers: " + loaded);
        }
    }

    /** A WebView's request for the URL, as a WebViewClient gets it. */
    public static WebResourceRequest request(String url) {
        // Describes a main-frame, user-initiated GET with no headers; only the URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the probe has an answer; the SDK's work runs on other threads. */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles before every probe so UI-thread work posted by the SDK's threads has run when
            // the probe looks.
            idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            // Sleeps 10 ms between probes; a probe that stays null ends in AssertionError after
            // about 30 seconds.
            Thread.sleep(10);
        }
    }
}
