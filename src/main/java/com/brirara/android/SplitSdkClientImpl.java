/*
 * Entry point of the SDK: handleAuthentication must complete before handleResult may run.
 * handleAuthentication validates its input, optionally switches the context's locale, moves the
 * state from UNINITIALIZED to INITIALIZING and starts loading the validation checks; success moves
 * it to INITIALIZED and builds the results payload. handleResult then fills a TransactionContext
 * from the AuthenticateSpec, the stored configuration and that payload, and starts the challenge
 * through AuthenticationLauncher.
 */
package com.brirara.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import errors.InvalidInputException;
import errors.SdkAlreadyInitializedException;
import errors.SdkError;
import errors.SdkNotInitializedException;

public class SplitSdkClientImpl implements SdkRequestHandler {
    private final static String TAG = SplitSdkClientImpl.class.getSimpleName();
    final static Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Moves only forward in this class; handleAuthentication proceeds only from UNINITIALIZED and
     * handleResult only from INITIALIZED.
     */
    enum InitState {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    private Context context;

    private InitState state = InitState.UNINITIALIZED;

    private ConfigParameters configuration;

    private List<ValidationCheck> checks;

    private ValidationResults resultRegistry;

    /**
     * Built once on a successful load; its string form is recomputed on each handleResult.
     */
    private ResultsPayload results;

    /**
     * Matches Locale.toString exactly, so en_US finds US English while en-US finds nothing and
     * throws InvalidInputException.
     */
    private Locale findLocale(String aLocale) {
        Locale res = null;

        for (Locale locale: Locale.getAvailableLocales()) {
            if (aLocale.equals(locale.toString())) {
                res = locale;
                break;
            }
        }

        if (res == null)
            throw new InvalidInputException(context.getString(StringIds.INVALID_PARAMETER, "locale"));
        else
            return res;
    }

    /**
     * Changes the locale of the context's Resources configuration, so later getString calls here,
     * including error messages, use it.
     */
    private void applyLocale(Locale aLocale) {
        Resources resources = context.getResources();
        resources.getConfiguration().locale = aLocale;
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }

    private void checkInitialized() {
        // INITIALIZING fails here too, so handleResult cannot run while the load is still in
        // progress.
        if (InitState.INITIALIZED != state)
            // without a context (no handleAuthentication call yet) the message can't be localised
            throw new SdkNotInitializedException(context == null ? "The SDK has not been initialized"
                    : context.getString(StringIds.NOT_INITIALIZED), null);
    }

    @Override
    public void handleAuthentication(final SdkConfig config, final CompletionListener listener) {
        if (config == null)
            throw new InvalidInputException("InitializeSpec has not been provided");

        LogUtil.logInfo(TAG, "Passed locale: " + config.getLocale());

        if (listener == null)
            throw new InvalidInputException("InitializeCallback has not been provided");

        if (config.getContext() == null)
            throw new InvalidInputException("No Android Context given!");

        context = config.getContext();

        // A null locale keeps the current one; an unknown one throws before the state changes.
        if (config.getLocale() != null)
            applyLocale(findLocale(config.getLocale()));

        // A second call throws here whether the first is still loading or has finished.
        if (InitState.UNINITIALIZED != state)
            throw new SdkAlreadyInitializedException(context.getString(StringIds.ALREADY_INITIALIZED), null);

        state = InitState.INITIALIZING;
        Log.i(TAG, "Initializing UsdkThreeDSServiceImpl");

        if (config.getParameters() == null)
            throw new InvalidInputException(context.getString(StringIds.MISSING_PARAMETER, "configParameters"));

        configuration = config.getParameters();

        BackgroundLoader loader = new BackgroundLoader(config.getContext());

        loader.loadAsync(new BackgroundLoader.LoadCallback() {
            @Override
            public void onSuccess(List<ValidationCheck> checks) {
                Log.d(TAG, "3DS SDK initialized successfully");
                state = InitState.INITIALIZED;
                SplitSdkClientImpl.this.checks = checks;
                // The registry is built from the loaded checks and the payload from the registry;
                // handleResult reads results, so it needs this step to have run.
                resultRegistry = new ValidationResults(context, checks);
                results = new ResultsPayload.Builder(resultRegistry).build();

                listener.onSuccess();
            }

            @Override
            public void onError(Exception exc) {
                Log.e(TAG, "3DS SDK initialization failed:", exc);
                listener.onError(exc);
            }
        });
    }

    @Override
    public void handleResult(AuthenticateSpec spec, AuthListener listener) {
        checkInitialized();

        if (spec == null)
            throw new InvalidInputException("AuthenticateSpec has not been provided");

        LogUtil.logInfo(TAG, "authenticate#Passed AuthenticateSpec: " + spec.describe());

        AuthenticationLauncher launcher = new AuthenticationLauncher();
        String normalizedTdsData;

        try {
            // If normalising ThreeDsData fails, the listener's onCancelled receives an
            // AuthResponse carrying SdkError code 999 and nothing is launched.
            normalizedTdsData = AppUtils.readToken(spec.getThreeDsData());
        }
        catch (Exception exc) {
            Log.e(TAG, "Passed 'ThreeDsData' is not convertible to JSON string: ", exc);
            AuthResponse response = new AuthResponse();
            response.setAuthResult(new SdkError("Passed 'ThreeDsData' is not convertible to JSON string",
                    "999",
                    exc));
            listener.onCancelled(response);
            return;
        }

        // Fields come straight from the spec, except sdkResults from the stored payload, the
        // normalised threeDsData, a default server URL when the spec gives none, a fixed device
        // info data version and the app id from the spec's activity.
        TransactionContext transactionContext = new TransactionContext();
        transactionContext.setCardId(spec.getCardId());
        transactionContext.setUserId(spec.getUserId());
        transactionContext.setOrderId(spec.getOrderId());
        transactionContext.setExchangeTransactionDetailsUrl(spec.getExchangeTransactionDetailsUrl());
        transactionContext.setTransactionResultUrl(spec.getTransactionResultUrl());
        transactionContext.setSdkResults(results.toString());
        transactionContext.setThreeDsData(normalizedTdsData);
        transactionContext.setServerUrl(spec.getSplitSdkServerUrl() == null ? "https://qa-server.example/sdk-client/v1" : spec.getSplitSdkServerUrl());
        transactionContext.setDeviceInfoDataVersion("1.4");
        transactionContext.setAppId(AppUtils.getPackageName(spec.getActivity()));
        transactionContext.setMerchantAuthInfo(spec.getMerchantAuthInfo());

        // Works on a copy, so the appearance replaced below does not alter the configuration
        // stored by handleAuthentication.
        ConfigParameters params = configuration.copy();

        // Any value other than exactly dark or light, including auto, a missing value or Dark in
        // another case, is replaced from the system night mode: UI_MODE_NIGHT_YES gives dark,
        // every other mode gives light.
        if (!SplitSdkAppearance.DARK.getName().equals(params.get2("com.msignia.splitsdk", "challenge-screen-appearance")) &&
                !SplitSdkAppearance.LIGHT.getName().equals(params.get2("com.msignia.splitsdk", "challenge-screen-appearance"))) {
            params.remove("com.msignia.splitsdk", "challenge-screen-appearance");
            int nightModeFlags = spec.getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            SplitSdkAppearance appearance = nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? SplitSdkAppearance.DARK : SplitSdkAppearance.LIGHT;
            params.add("com.msignia.splitsdk", "challenge-screen-appearance", appearance.getName());
        }

        transactionContext.setSdkConfig(params.toJson().toString());
        launcher.launch(spec.getActivity(), transactionContext, listener);
    }
}
