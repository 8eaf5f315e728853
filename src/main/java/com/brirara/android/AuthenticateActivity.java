/*
 * Hosts the challenge step of a transaction: one static WebView runs the SDK's session page, and a
 * second WebView from the layout shows the challenge. The two talk through JavaScript calls to
 * downloadSdkCallback. onCreate first checks by local broadcast that the transaction state still
 * exists, then loads the page only on a fresh start; later activity instances reuse the same
 * WebView. onResume attaches that WebView to the container and onPause detaches it, so only one
 * instance holds it at a time.
 */
package com.brirara.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AuthenticateActivity extends AppCompatActivity {

    private static final String LOG_TAG = AuthenticateActivity.class.getSimpleName();

    private RelativeLayout container;
    private WebView challengeView;
    private TransactionContext transactionContext;

    /**
     * Created from the application context and kept static so the running session page survives
     * recreation of the activity; onCreate builds it only while it is still null.
     */
    private static WebView sdkWebView = null;
    /**
     * Weak, so this static field does not keep a finished activity alive; reset on every onCreate
     * and read by getInstance.
     */
    private static WeakReference<AuthenticateActivity> instance;
    private ProgressBar progressBar;
    /**
     * Static, so once any instance has handled a lost state, later handleLostState calls finish at
     * once without broadcasting or showing the dialog.
     */
    private static boolean stateLost = false;

    /**
     * Set by onPause and read by onResume to decide whether to send appReturnedToForeground; being
     * static, it carries over to later instances.
     */
    static boolean paused = false;

    private void finishOnDialogClick(DialogInterface aDialog, int aButton) {
        finish();
    }

    private void onCancelClicked(View aButton) {
        sendChallengeMessage("cancel", null);
    }

    /**
     * The JSON is wrapped in single quotes here, so the page receives it as a string, while
     * sendChallengeMessage passes it as an object literal.
     */
    private static void postCallbackToWeb(JSONObject aMsg) {
        sdkWebView.loadUrl(String.format("javascript:downloadSdkCallback('%s')", aMsg));
    }

    public static AuthenticateActivity getInstance() {
        return instance.get();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // disabling touch input
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    WebView getSdkWebView() {
        return sdkWebView;
    }

    /**
     * Builds a threeDsHtmlChallenge message for the session page, for example action cancel with
     * no data gives a payload holding only "action":"cancel", and a submit whose data is a=1 adds
     * "submitFormResult":"a=1"; null or empty data leaves that key out.
     */
    void sendChallengeMessage(String action, String data) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", action);

            if (!TextUtils.isEmpty(data)) {
                payload.put("submitFormResult", data);
            }

            JSONObject msg = new JSONObject();
            msg.put("messageType", "threeDsHtmlChallenge");
            msg.put("payload", payload);
            // displaying progress indicator
            if (sdkWebView.getVisibility() == View.GONE) {
                // A GONE session WebView means the challenge view is the one on screen, so the
                // spinner and touch block are shown over it; posting runs that change in a later
                // turn of the main thread.
                new Handler(getMainLooper()).post(this::showProgressBar);
            }
            // Must run on the UI thread that created the WebView; callers reach this from
            // onBackPressed, the menu cancel click and submitChallenge's runOnUiThread.
            sdkWebView.loadUrl(String.format("javascript:downloadSdkCallback(%s)", msg));
        }
        catch (Exception exc) {
            Log.e(LOG_TAG, "Error during sending 'threeDsHtmlChallenge' message", exc);
        }
    }

    WebView getChallengeView() {
        return challengeView;
    }

    ChallengeState getChallengeState() {
        return new ChallengeState(challengeView);
    }

    ProgressBar getProgressBar() {
        return progressBar;
    }

    TransactionContext getTransactionContext() {
        return transactionContext;
    }

    /**
     * Posts to the main looper before touching the WebView, so the caller's thread does not
     * matter; the token value is fixed.
     */
    void sendOobAppLinkingError() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("messageType", "oobAppLinkingError");
            msg.put("token", "00001");
            msg.put("payload", new JSONObject());
            new Handler(getMainLooper()).post(() -> postCallbackToWeb(msg));
        }
        catch (Exception exc) {
            Log.e(LOG_TAG, "Error during sending 'oobAppLinkingError' message", exc);
        }
    }

    void sendReturnedToForeground() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("messageType", "appReturnedToForeground");
            msg.put("token", "00001");
            msg.put("payload", new JSONObject());
            sdkWebView.loadUrl(String.format("javascript:downloadSdkCallback('%s')", msg));
        }
        catch (Exception exc) {
            Log.e(LOG_TAG, "Error during sending 'appReturnedToForeground' message", exc);
        }
    }

    /**
     * Runs when onCreate finds no checkState receiver. If a receiver for usdk_lost_state_action
     * exists, the activity just finishes; otherwise a dialog that back and outside touches cannot
     * dismiss offers one button that finishes. Either way stateLost is then set.
     */
    void handleLostState() {
        if (stateLost) {
            finish();
        }
        else {
            Intent intent = new Intent("usdk_lost_state_action");
            if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).
                        setMessage(getString(StringIds.LOST_STATE_MESSAGE));
                builder.setPositiveButton(getString(StringIds.LOST_STATE_BUTTON), this::finishOnDialogClick);

                Dialog dialog = builder.create();
                dialog.setTitle(getString(StringIds.LOST_STATE_TITLE));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
            else {
                finish();
            }

            stateLost = true;
        }
    }

    /**
     * Does not call super, so back never closes the activity directly; it asks the page to cancel
     * instead.
     */
    @Override
    public void onBackPressed() {
        sendChallengeMessage("cancel", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logInfo(LOG_TAG, "AuthenticateActivity:onCreate executed");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.LAYOUT_AUTH);
        instance = new WeakReference<>(this);
        container = findViewById(ViewIds.CONTAINER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Reused when an earlier instance created it, keeping the loaded session page and its
        // JavaScript state.
        if (sdkWebView == null)
            sdkWebView = new WebView(getApplicationContext());
        sdkWebView.setLayoutParams(params);
        // sendBroadcast returns false when no receiver for checkState is registered in this
        // process, which is taken as the transaction state being gone.
        Intent inquiryIntent = new Intent("checkState");
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(inquiryIntent)) {
            Log.e(LOG_TAG, "Transaction state has been lost so there is not ability to continue transaction.");
            handleLostState();
        }
        else {
            transactionContext = (TransactionContext) (getIntent().getExtras().get("transaction_context"));
            progressBar = findViewById(ViewIds.PROGRESS_BAR);
            challengeView = findViewById(ViewIds.CHALLENGE_VIEW);

            // GONE marks that the challenge view is showing, so it is made visible and, on
            // recreation, restored from the bundle onSaveInstanceState filled; otherwise any
            // challenge state is reset.
            if (sdkWebView.getVisibility() == View.GONE) {
                challengeView.setVisibility(View.VISIBLE);
                if (savedInstanceState != null) {
                    LogUtil.logInfo(LOG_TAG, "Restore challenging");
                    challengeView.restoreState(savedInstanceState);
                }
            }
            else {
                getChallengeState().reset();
            }

            challengeView.setWebViewClient(new DefaultWebViewClient(this));
            Log.d(LOG_TAG, "Is used DefaultWebViewClient");
            // The last client set is the one the view uses; it turns challenge submissions into
            // sendChallengeMessage calls and blocks other requests.
            challengeView.setWebViewClient(new ChallengeWebViewClient(this));

            sdkWebView.getSettings().setJavaScriptEnabled(true);
            sdkWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Only on a fresh start: on recreation the static WebView already has the interface
            // and the loaded page, so this block would load the page a second time.
            if (savedInstanceState == null) {
                sdkWebView.addJavascriptInterface(new AuthenticateJsInterface(), "splitSdkClient");
                // WebView content debugging is an app-wide switch, turned on here only for
                // debuggable builds.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                LogUtil.logInfo(LOG_TAG, "Starting new transaction in Web View.");
                // The session page is loaded as HTML, with the server URL as the base for relative
                // resources.
                sdkWebView.loadDataWithBaseURL(transactionContext.getServerUrl(), transactionContext.getSessionPage(), "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.split_sdk_authenticate, menu);
        Button cancel = (Button)(menu.findItem(ViewIds.CANCEL_BUTTON).getActionView());
        cancel.setText(StringIds.CANCEL);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(this::onCancelClicked);

        return true;
    }

    @Override
    protected void onPause() {
        LogUtil.logInfo(LOG_TAG, "AuthenticateActivity:onPause executed");
        paused = true;
        // The shared WebView must leave this container before a later instance adds it, since a
        // view can have only one parent and addView throws otherwise.
        container.removeView(sdkWebView);
        sdkWebView.removeJavascriptInterface("shellSdk");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.logInfo(LOG_TAG, "AuthenticateActivity:onResume executed");
        super.onResume();
        // Re-attaches the WebView removed in onPause; after onCreate it has no parent yet, because
        // onCreate only sets its layout parameters.
        container.addView(sdkWebView);

        if (paused) {
            sendReturnedToForeground();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo(LOG_TAG, "AuthenticateActivity:onSaveInstanceState executed");
        // Stores the challenge view's history so onCreate can restore it when the activity is
        // recreated.
        challengeView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
