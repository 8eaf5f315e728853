/*
 * Drives AuthenticateActivity from the test side. reset clears static state, transaction builds a
 * context with every field set, and start or open launch the screen with that context as an Intent
 * extra. post plays the page by calling the splitSdkClient interface directly, then runs the main
 * looper so the SDK's answer gets loaded. cancelButton searches the window's view tree for the
 * Cancel button by its text.
 */
package com.brirara.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers for the challenge screen: a fresh screen on a transaction context, and the page's
 * side of the bridge.
 */
final class Screens {

    private Screens() {
    }

    /**
     * The screen keeps its script WebView and lost state in static fields, and
     * LocalBroadcastManager its receivers: they outlive a test.
     */
    static void reset() {
        // With the singleton set to null, the next getInstance builds a fresh manager, so
        // receivers registered in earlier tests are dropped.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AuthenticateActivity.class, "sdkWebView", null);
        ReflectionHelpers.setStaticField(AuthenticateActivity.class, "stateLost", false);
    }

    static TransactionContext transaction(String serverUrl) {
        TransactionContext transaction = new TransactionContext();
        transaction.setServerUrl(serverUrl);
        transaction.setSessionPage("<html><body>session page</body></html>");
        transaction.setSdkResults("{\"DV\":\"1.5\"}");
        transaction.setThreeDsData("{\"threeDSServerTransID\":\"tx-1\"}");
        transaction.setCardId("card-1");
        transaction.setUserId("user-1");
        transaction.setOrderId("order-1");
        return transaction;
    }

    /**
     * Starts the screen as the launcher does once it holds the transaction: with a receiver for
     * the state probe.
     */
    static ActivityController<AuthenticateActivity> start(TransactionContext transaction) {
        // onReceive is empty; what matters is only that a checkState broadcast finds a registered
        // receiver.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("checkState"));
        return open(transaction);
    }

    /**
     * Unlike start, this registers no checkState receiver, for tests of a screen launched without
     * one.
     */
    static ActivityController<AuthenticateActivity> open(TransactionContext transaction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticateActivity.class);
        intent.putExtra("transaction_context", transaction);
        return Robolectric.buildActivity(AuthenticateActivity.class, intent).setup();
    }

    /**
     * Posts a message to the splitSdkClient bridge as the page's script does and returns what
     * the SDK then loaded into the script WebView.
     */
    static String post(AuthenticateActivity screen, String message) {
        // This is the object the screen registered on its script WebView under splitSdkClient, so
        // calling postMessage reaches the SDK as the page's script would.
        Object bridge = shadowOf(screen.getSdkWebView()).getJavascriptInterface("splitSdkClient");
        ((AuthenticateJsInterface) bridge).postMessage(message);
        // Runs whatever the SDK queued on the main looper, so the last loaded URL reflects its
        // answer.
        idle();
        return lastLoaded(screen);
    }

    static String lastLoaded(AuthenticateActivity screen) {
        return shadowOf(screen.getSdkWebView()).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The action bar's Cancel button, looked up in the window's views.
     */
    static Button cancelButton(AuthenticateActivity screen) {
        return find(screen.getWindow().getDecorView(), screen.getString(StringIds.CANCEL));
    }

    private static Button find(View view, String text) {
        // contentEquals compares against the button's CharSequence text, which need not be a
        // String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Searches depth-first through the children in order; the first match wins, and null means
        // no Button has that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
