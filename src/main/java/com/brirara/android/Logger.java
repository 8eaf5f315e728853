/*
 * Small wrapper that logs debug and error messages under the simple name of the class it was
 * created for.
 */
package com.brirara.android;

import android.util.Log;

final class Logger
{
	private String tag;

	Logger(Class clazz)
	{
		tag = clazz.getSimpleName();
	}

	void debug(String message)
	{
		Log.d(tag, message);
	}

	void error(String message, Throwable e)
	{
		Log.e(tag, message, e);
	}
}
