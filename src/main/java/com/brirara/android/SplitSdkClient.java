/*
 * Sends the transaction details to the Split SDK server as a form POST on a background thread and
 * reports the response text or a failure to a callback on the main thread. sendRequest creates a
 * single-thread executor for each call and runs one RequestTask on it. The task encodes the form,
 * posts it through HttpPoster, records either the body or an exception in its own fields, and then
 * posts deliverResult to the main looper. Any status other than 200 counts as an error even when a
 * body was received.
 */
package com.brirara.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as a client against a Split SDK Server
 */
class SplitSdkClient
{
	private static final String TAG = SplitSdkClient.class.getName();

	/**
	 * Callback for handling response from Split server
	 */
	public interface ResponseCallback
	{
		void onError(Exception exception);

		void onSuccess(String response);
	}

	/**
	 * Returns at once; the callback fires later on the main thread, exactly once per call.
	 */
	public static void sendRequest(TransactionContext params, ResponseCallback callback)
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();

		// The target URL comes from the context's server URL, not from a parameter.
		executor.execute(new RequestTask(params, params.getServerUrl(), callback));
		// the worker thread ends once the request is done
		executor.shutdown();
	}

	private static class RequestTask implements Runnable
	{
		/**
		 * exception and responseBody are written only by run and read by deliverResult after run
		 * has posted it, so the main thread sees their final values.
		 */
		private ResponseCallback callback;
		private Exception exception;
		private TransactionContext params;
		private String responseBody;
		private String contentType;
		private String url;

		private RequestTask(TransactionContext params, String url, ResponseCallback callback)
		{
			this.params = params;
			this.url = url;
			this.callback = callback;
		}

		/**
		 * A non-null exception wins, so onSuccess is called only for a 200 response that was
		 * received without an exception.
		 */
		private void deliverResult()
		{
			if (exception == null)
			{
				callback.onSuccess(responseBody);
			} else
			{
				callback.onError(exception);
			}
		}

		@Override
		public void run()
		{
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			Map<String, String> formParams = new HashMap<>();
			formParams.put("cardId", params.getCardId());
			formParams.put("userId", params.getUserId());
			formParams.put("orderId", params.getOrderId());
			formParams.put("exchangeTransactionDetailsUrl", params.getExchangeTransactionDetailsUrl());
			formParams.put("transactionResultUrl", params.getTransactionResultUrl());
			formParams.put("appId", params.getAppId());
			// Fixed values: this client always reports the android platform and its own version
			// string.
			formParams.put("platform", "android");
			formParams.put("deviceInfoDataVersion", params.getDeviceInfoDataVersion());
			formParams.put("splitSdkClientVersion", "7.3.22");
			formParams.put("configParameters", params.getSdkConfig());

			// Added only when non-empty, so the server must treat merchantAuthInfo as optional.
			if (StringUtils.isNotEmpty(params.getMerchantAuthInfo())) {
				formParams.put("merchantAuthInfo", params.getMerchantAuthInfo());
			}
			StringBuilder args = new StringBuilder();

			// HashMap iteration order is unspecified, so the parameter order in the body varies.
			// Only values are percent-encoded: a cardId of "a b" is sent as cardId=a%20b, and keys
			// go in as written.
			for (Map.Entry<String, String> entry : formParams.entrySet())
			{
				if (args.length() != 0)
				{
					args.append('&');
				}
				args.append(entry.getKey());
				args.append('=');
				args.append(Uri.encode(entry.getValue()));
			}

			try
			{
				HttpPoster httpPoster = new HttpPoster();
				HttpPoster.HttpResult result = httpPoster.post(args.toString(), url, headers, true);

				Log.d(TAG, "Generic request: Received transaction status: " + result.statusCode);
				// The body is decoded as UTF-8 whatever Content-Type the server declares; the
				// header is only logged.
				responseBody = new String(result.body, SplitSdkClientImpl.UTF_8);

				contentType = result.contentType;
				if (TextUtils.isEmpty(contentType))
				{
					Log.d(TAG, "Generic request: Received empty 'Content-Type' header");
				} else
				{
					Log.d(TAG, "Generic request: Received 'Content-Type' header: " + contentType);
				}

				if (TextUtils.isEmpty(responseBody))
				{
					Log.d(TAG, "Generic request: Received empty response");
				} else
				{
					Log.d(TAG, "Generic request: Received response: " + responseBody);
				}

				// For example, a 404 becomes an error with the message "HTTP Code: 404. Server
				// response: <body>", and responseBody is still set.
				if (result.statusCode != HttpURLConnection.HTTP_OK)
				{
					exception = new RuntimeException(
							String.format("HTTP Code: %s. Server response: %s", result.statusCode, responseBody));
				}
			} catch (Exception e)
			{
				Log.e(TAG, "Error during getting Split SDK Client", e);
				exception = e;
			}

			// Delivery always happens on the main looper, whatever the outcome of the request.
			new Handler(Looper.getMainLooper()).post(this::deliverResult);
		}
	}
}
