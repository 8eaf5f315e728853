/*
 * Starts an authentication flow: shows a loading dialog, requests a session page, then opens
 * AuthenticateActivity with the transaction context and waits for a local broadcast carrying the
 * outcome. A one-shot receiver turns that broadcast's extras into an AuthResponse. The
 * callbackMethod extra picks which AuthListener method receives it. If the request fails, the
 * dialog is dismissed and the listener hears onCancelled with error code 999.
 */
package com.brirara.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errors.ErrorInfo;

class AuthenticationLauncher {

    /**
     * Shared between launch and its async callbacks; each launch replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;

    void launch(final Activity context, final TransactionContext transactionContext,
                final AuthListener listener) {
        // Clears the activity's static paused flag before a new flow starts.
        AuthenticateActivity.paused = false;

        progressDialog = LoadingDialog.create(context);
        progressDialog.show();

        SplitSdkClient.sendRequest(transactionContext, new SplitSdkClient.ResponseCallback() {
            @Override
            public void onSuccess(String sessionPage) {
                // Created per successful request and registered before the activity starts, so it
                // is already listening when the flow can report an outcome.
                BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // State probes are ignored; any other broadcast completes the flow
                        if ("checkState".equals(action)) {
                            return;
                        }
                        AuthResponse result = new AuthResponse();
                        String callbackMethod = intent.getStringExtra("callbackMethod");

                        if (intent.hasExtra("transStatus")) {
                            // valueOf throws IllegalArgumentException if the extra names no
                            // TransStatus constant.
                            result.setTransStatus(TransStatus.valueOf(intent.getStringExtra("transStatus")));
                        }
                        if (intent.hasExtra("threeDSServerTransID")) {
                            result.setTransactionId(intent.getStringExtra("threeDSServerTransID"));
                        }
                        if (intent.hasExtra("splitSdkServerTransID")) {
                            result.setServerTransId(intent.getStringExtra("splitSdkServerTransID"));
                        }
                        if (intent.hasExtra("cardholderInfo")) {
                            result.setCardholderInfo(intent.getStringExtra("cardholderInfo"));
                        }

                        // An error is attached only when both code and description are present.
                        // Details are optional; when present they select the three-argument
                        // constructor.
                        if (intent.hasExtra("errorCode") && intent.hasExtra("errorDescription")) {
                            ErrorInfo error = intent.hasExtra("errorDetails") ?
                                    new ErrorInfo(intent.getStringExtra("errorDescription"),
                                            intent.getStringExtra("errorDetails"),
                                            intent.getStringExtra("errorCode")) :
                                    new ErrorInfo(intent.getStringExtra("errorDescription"),
                                            intent.getStringExtra("errorCode"));
                            result.setAuthResult(error);
                        }

                        // An unrecognised or missing callbackMethod calls no listener, but the
                        // receiver is still unregistered below.
                        if ("authenticated".equals(callbackMethod)) {
                            listener.onAuthenticated(result);
                        } else if ("notAuthenticated".equals(callbackMethod)) {
                            listener.onCompleted(result);
                        } else if ("decoupledAuthBeingPerformed".equals(callbackMethod)) {
                            listener.onChallengeRequired(result);
                        } else if ("cancelled".equals(callbackMethod)) {
                            listener.onCancelled(result);
                        } else if ("error".equals(callbackMethod)) {
                            listener.onFailed(result);
                        }
                        // Removes both registrations, since LocalBroadcastManager unregisters
                        // every filter held for this receiver.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    }
                };
                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                        new IntentFilter("challengesFinished"));
                // The same receiver also listens for checkState, which onReceive ignores, so those
                // broadcasts leave it registered.
                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                        new IntentFilter("checkState"));

                // Stored on the context before it is put into the intent, so the activity receives
                // the page with it.
                transactionContext.setSessionPage(sessionPage);
                progressDialog.dismiss();
                Intent intent = new Intent(context, AuthenticateActivity.class);
                intent.putExtra("transaction_context", transactionContext);
                context.startActivity(intent);
            }

            @Override
            public void onError(Exception exception) {
                Log.e(AuthenticationLauncher.class.getSimpleName(), "Failed Get Split SDK request", exception);
                progressDialog.dismiss();
                AuthResponse result = new AuthResponse();
                // exception.getMessage may be null, in which case the error description is null.
                result.setAuthResult(new ErrorInfo(exception.getMessage(), "999"));
                listener.onCancelled(result);
            }
        });
    }


}
