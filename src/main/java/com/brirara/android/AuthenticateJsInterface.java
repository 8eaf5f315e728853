/*
 * Bridge that the page's JavaScript calls to talk to the native side during an authentication.
 * Every message is a JSON object with a messageType, an optional token and usually a payload, and
 * postMessage routes it by type. Handlers that build a reply return a JSON object, which gets the
 * token copied onto it and is passed back to the page on the main thread through
 * downloadSdkCallback. The other handlers act on the activity instead: they show challenge HTML,
 * open an out-of-band app, or broadcast the result and finish. Persisted data lives in the
 * preferences from AppUtils, and every handler reaches the activity through
 * AuthenticateActivity.getInstance() at the moment it runs.
 */
package com.brirara.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript communication layer
 */
class AuthenticateJsInterface {
    private static final String TAG = "AuthenticateJsInterface";

    /**
     * Stores the page's version in the transaction context, then replies with this client's own
     * version. merchantAuthInfo is added only when it is non-empty, so the page must treat it as
     * optional. A missing payload or version throws JSONException, which postMessage turns into a
     * RuntimeException.
     */
    private JSONObject handleClientInfo(JSONObject js) throws JSONException {
        JSONObject request = js.getJSONObject("payload");
        getActivity().getTransactionContext().setDownloadSdkVersion(request.getString("version"));
        JSONObject clientInfo = new JSONObject();
        clientInfo.put("version", "7.3.22");
        if (StringUtils.isNotEmpty(getActivity().getTransactionContext().getMerchantAuthInfo())) {
            clientInfo.put("merchantAuthInfo", getActivity().getTransactionContext().getMerchantAuthInfo());
        }

        JSONObject response = new JSONObject();
        response.put("messageType", "clientInfo");
        response.put("payload", clientInfo);
        return response;
    }

    /**
     * Sends the message to the Web View.
     *
     * @param message the message to be sent
     */
    private void sendToWebView(final String message) {
        // JavaScript interface calls arrive off the main thread, but WebView methods must run on
        // it, so the load is queued on the main looper.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                // The message is placed verbatim as the call argument, so it must be a JavaScript
                // literal; postMessage passes an object's toString(), e.g.
                // {"messageType":"persistData","token":"t1"}.
                String jsMethodName = String.format("javascript:downloadSdkCallback(%s)", message);
                LogUtil.logInfo(TAG, "String for loading into WebView: " + jsMethodName);
                getActivity().getSdkWebView().loadUrl(jsMethodName);

            }
        });
    }

    /**
     * Looked up on every call instead of being stored, so each handler acts on whichever activity
     * instance is current when it runs.
     */
    private AuthenticateActivity getActivity() {
        return AuthenticateActivity.getInstance();
    }

    /**
     * The outer messageType is always "splitSdkClientError", and the rejected type is echoed
     * inside the payload. For example, "foo" yields
     * {"messageType":"splitSdkClientError","payload":{"errorDescription":"MESSAGE_NOT_RECOGNIZED","errorMessageType":"foo"}}.
     */
    private static JSONObject buildErrorMessage(String messageType) throws JSONException {
        JSONObject errorMessage = new JSONObject();
        errorMessage.put("messageType", "splitSdkClientError");

        JSONObject payload = new JSONObject();
        payload.put("errorDescription", ErrorDescriptions.MESSAGE_NOT_RECOGNIZED.name());
        payload.put("errorMessageType", messageType);
        errorMessage.put("payload", payload);

        return errorMessage;
    }

    /**
     * Works like getPersistedData but also removes each key, so the reply reports what was stored
     * just before deletion. With keys ["a","b"] and only a="x" stored, the reply payload is
     * {"a":"x","b":null} and both keys are then removed.
     */
    private JSONObject handleDeletePersistedData(JSONObject js) throws JSONException {
        JSONObject payload = js.getJSONObject("payload");
        JSONArray keys = payload.getJSONArray("keys");

        SharedPreferences preferences = AppUtils.getPreferences(getActivity());
        // Values are read from the live preferences while the removals only queue in this editor,
        // so every key is read before anything is deleted.
        SharedPreferences.Editor editor = AppUtils.getPreferences(getActivity()).edit();
        JSONObject object = new JSONObject();

        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            if (preferences.contains(key)) {
                object.put(key, preferences.getString(key, null));
            } else {
                object.put(key, JSONObject.NULL);
            }

            editor.remove(key);
        }
        // Nothing is removed until this point, which comes after every key has been read.
        editor.apply();

        JSONObject response = new JSONObject();
        response.put("messageType", "deletePersistedData");
        response.put("payload", object);
        return response;
    }

    /**
     * Starts from the context's threeDsData JSON, or from an empty object when that is empty, then
     * adds deviceChannel, deviceInfo and sdkAppID. These three overwrite any same-named keys that
     * threeDsData already had.
     */
    private JSONObject handleGetAuthRequestParams() throws JSONException {
        JSONObject response = new JSONObject();
        JSONObject deviceInfo;
        response.put("messageType", "getAuthRequestParams");

        JSONObject payload = new JSONObject();

        JSONObject threeDsData = new JSONObject();
        if (StringUtils.isNotEmpty(getActivity().getTransactionContext().getThreeDsData())) {
            threeDsData = new JSONObject(getActivity().getTransactionContext().getThreeDsData());
        }
        threeDsData.put("deviceChannel", "01");

        // getSdkResults must hold the text of a JSON object; otherwise this throws JSONException
        // and no reply is sent.
        deviceInfo = new JSONObject(getActivity().getTransactionContext().getSdkResults());
        threeDsData.put("deviceInfo", deviceInfo);

        SdkAppIdStore sdkAppIdStore = new SdkAppIdStore(getActivity());
        threeDsData.put("sdkAppID", sdkAppIdStore.getOrCreateAppId());
        payload.put("threeDsData", threeDsData);

        response.put("payload", payload);
        return response;
    }

    /**
     * Read-only lookup: every requested key appears in the reply, set to JSON null when it is
     * absent, and an empty keys array gives an empty payload.
     */
    private JSONObject handleGetPersistedData(JSONObject js) throws JSONException {
        JSONObject query = js.getJSONObject("payload");
        JSONArray keys = query.getJSONArray("keys");

        SharedPreferences preferences = AppUtils.getPreferences(getActivity());
        JSONObject object = new JSONObject();

        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            if (preferences.contains(key)) {
                object.put(key, preferences.getString(key, null));
            } else {
                object.put(key, JSONObject.NULL);
            }
        }

        JSONObject response = new JSONObject();
        response.put("messageType", "getPersistedData");
        response.put("payload", object);
        return response;
    }

    /**
     * Undoes the busy state: hides the progress bar, shows the SDK web view and clears
     * FLAG_NOT_TOUCHABLE so the window accepts touches again. It changes views, so it must run on
     * the main thread.
     */
    private void restoreUi() {
        getActivity().getProgressBar().setVisibility(View.GONE);
        getActivity().getSdkWebView().setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * callbackMethod is required, because getString throws if it is missing. Every other field is
     * copied only when present, so a receiver has to treat each missing extra as absent.
     */
    private void handleTransactionCompleted(JSONObject js) throws JSONException {
        JSONObject payload = js.getJSONObject("payload");

        Intent intent = new Intent("challengesFinished");
        intent.putExtra("callbackMethod", payload.getString("callbackMethod"));

        if (payload.has("authenticationResult")) {
            JSONObject authenticationResult = payload.getJSONObject("authenticationResult");
            if (authenticationResult.has("transStatus")) {
                intent.putExtra("transStatus", authenticationResult.getString("transStatus"));
            }
            if (authenticationResult.has("threeDSServerTransID")) {
                intent.putExtra("threeDSServerTransID", authenticationResult.getString("threeDSServerTransID"));
            }
            if (authenticationResult.has("splitSdkServerTransID")) {
                intent.putExtra("splitSdkServerTransID", authenticationResult.getString("splitSdkServerTransID"));
            }
            if (authenticationResult.has("cardholderInfo")) {
                intent.putExtra("cardholderInfo", authenticationResult.getString("cardholderInfo"));
            }
            if (authenticationResult.has("errorCode")) {
                intent.putExtra("errorCode", authenticationResult.getString("errorCode"));
            }
            if (authenticationResult.has("errorDescription")) {
                intent.putExtra("errorDescription", authenticationResult.getString("errorDescription"));
            }
            if (authenticationResult.has("errorDetails")) {
                intent.putExtra("errorDetails", authenticationResult.getString("errorDetails"));
            }
        }

        // The result is sent as a local broadcast before the activity finishes, so it is already
        // queued when the screen closes.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        getActivity().finish();
    }

    private void resetChallengeView() {
        getActivity().getChallengeState().reset();
    }

    /**
     * A missing oobAppURL throws before the try and reaches postMessage. Any failure to parse the
     * URL or start an activity for it is caught here and reported through sendOobAppLinkingError.
     */
    private void openOobApp(JSONObject js) throws JSONException {
        JSONObject payload = js.getJSONObject("payload");
        String oobAppUrl = payload.getString("oobAppURL");

        Log.d(TAG, "Trying to open OOB App URL");
        try {
            Uri url = Uri.parse(oobAppUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // Needed because startActivity is called from a background thread with no guarantee
            // the app link opens in the current task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d(TAG, "Opening app: " + oobAppUrl);

            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "It is impossible to open URL: " + oobAppUrl, e);
            getActivity().sendOobAppLinkingError();
        }
    }

    /**
     * Every top-level payload key is stored as a string; getString turns numbers and booleans into
     * their text. The reply carries only the messageType, plus the token once postMessage adds it.
     */
    private JSONObject handlePersistData(JSONObject js) throws JSONException {
        JSONObject payload = js.getJSONObject("payload");
        SharedPreferences.Editor editor = AppUtils.getPreferences(getActivity()).edit();
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, payload.getString(key));
        }
        editor.apply();

        JSONObject response = new JSONObject();
        response.put("messageType", "persistData");
        return response;
    }

    private void showChallengeHtml(JSONObject js) throws JSONException {
        JSONObject payload = js.getJSONObject("payload");
        String acsHTML = payload.getString("acsHTML"); //Base64
        // Decoded with the URL-safe alphabet, so input in the standard Base64 alphabet that
        // contains '+' or '/' fails to decode and the exception propagates.
        byte[] acsHtmlBytes = Base64.decode(acsHTML, Base64.URL_SAFE);
        // Uses the platform default charset, which is UTF-8 on Android and matches the encoding
        // passed to loadDataWithBaseURL.
        final String html = new String(acsHtmlBytes);
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The challenge view replaces the SDK web view on screen instead of being layered
                // over it.
                getActivity().getChallengeView().setVisibility(View.VISIBLE);
                getActivity().getSdkWebView().setVisibility(View.GONE);

                getActivity().getChallengeView().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Handles a message posted by the page's JavaScript
     *
     * @param message in json format
     */
    @JavascriptInterface
    public void postMessage(String message) {
        LogUtil.logInfo(TAG, "Message from JS: " + message);
        try {
            // Queued for every message, before parsing, so the UI is restored even when the
            // message is malformed.
            new Handler(getActivity().getMainLooper()).post(() -> restoreUi());
            JSONObject js = new JSONObject(message);

            // Optional; when present it is copied onto the reply unchanged.
            String token = null;
            if (js.has("token")) {
                token = js.getString("token");
            }
            JSONObject response = null;

            String messageType = js.getString("messageType");

            // Only the messages that return a reply set response; threeDsHtmlChallenge,
            // openOobAppURL and transactionCompleted leave it null, so the page gets no answer to
            // them.
            if ("getAuthRequestParams".equals(messageType)) {
                response = handleGetAuthRequestParams();
            } else if ("persistData".equals(messageType)) {
                response = handlePersistData(js);
            } else if ("getPersistedData".equals(messageType)) {
                response = handleGetPersistedData(js);
            } else if ("deletePersistedData".equals(messageType)) {
                response = handleDeletePersistedData(js);
            } else if ("threeDsHtmlChallenge".equals(messageType)) {
                // Queued before showChallengeHtml queues its own runnable on the same looper, so
                // the reset always runs before the new HTML is shown.
                new Handler(getActivity().getMainLooper()).post(() -> resetChallengeView());

                showChallengeHtml(js);
            } else if ("clientInfo".equals(messageType)) {
                response = handleClientInfo(js);
            } else if ("openOobAppURL".equals(messageType)) {
                openOobApp(js);
            } else if ("transactionCompleted".equals(messageType)) {
                handleTransactionCompleted(js);
            } else {
                LogUtil.logError(TAG, "Not recognized Message Type received from Download SDK: " + messageType);
                //the splitsdk is not able to process this type of messages
                response = buildErrorMessage(messageType);
            }

            // A null response means the handler has already acted, and nothing is sent to the
            // page.
            if (response != null) {
                // Send token to the javascript library
                if (token != null) {
                    response.put("token", token);
                }

                LogUtil.logInfo(TAG, "Message to JS: " + response);
                sendToWebView(response.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unexpected error", e);

            // Malformed JSON or a missing required field ends up here and is rethrown unchecked on
            // the calling JavaScript bridge thread.
            throw new RuntimeException(e);
        }
    }
}
