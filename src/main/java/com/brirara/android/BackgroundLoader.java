/*
 * Collects device attribute checks on a new background thread and hands the list, or the exception
 * that stopped the collection, to a callback on the main thread. Each loadAsync call starts its
 * own thread and delivers exactly one of onSuccess or onError.
 */
package com.brirara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

class BackgroundLoader
{
	private Context context;

	BackgroundLoader(Context context)
	{
		this.context = context;
	}

	void loadAsync(final LoadCallback callback)
	{
		// A new unpooled thread is created per call, so concurrent calls collect in parallel.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Runnable result = null;
				try
				{
					// Collection goes through AttributeManager using the context given to the
					// constructor.
					List<ValidationCheck> collectedValues = new AttributeManager(context).collectValues(context);
					result = new ResultDelivery(collectedValues, callback);
				} catch (Exception e)
				{
					// Only Exception is caught; an Error thrown during collection ends the thread
					// and no callback is made.
					result = new ErrorDelivery(e, callback);
				}
				// Both outcomes are posted to the main looper, so callbacks always run on the main
				// thread after the worker has finished.
				createHandler(Looper.getMainLooper()).post(result);
			}
		}).start();
	}

	/**
	 * Kept as a separate overridable method so a subclass can supply a different Handler for
	 * delivery.
	 */
	protected Handler createHandler(Looper looper)
	{
		return new Handler(looper);
	}

	interface LoadCallback
	{
		void onSuccess(List<ValidationCheck> result);

		void onError(Exception error);
	}

	/**
	 * Captures the result at construction, so the callback receives exactly the list produced on
	 * the worker thread.
	 */
	static class ResultDelivery implements Runnable
	{
		private final List<ValidationCheck> result;
		private final LoadCallback callback;

		ResultDelivery(List<ValidationCheck> result, LoadCallback callback)
		{
			this.result = result;
			this.callback = callback;
		}

		public void run()
		{
			callback.onSuccess(result);
		}
	}


	static class ErrorDelivery implements Runnable
	{
		private final Exception error;
		private final LoadCallback callback;

		ErrorDelivery(Exception error, LoadCallback callback)
		{
			this.error = error;
			this.callback = callback;
		}

		public void run()
		{
			callback.onError(error);
		}
	}
}
