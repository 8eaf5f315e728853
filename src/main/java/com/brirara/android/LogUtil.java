/*
 * Logging helpers: errors go out in one call, while info messages of 2000 characters or more are
 * split into consecutive pieces so that each log call stays below the limit.
 */
package com.brirara.android;

import android.util.Log;

public class LogUtil {
    public static int logError(String tag, String msg)
    {
        return Log.e(tag, msg);
    }

    /**
     * Public, static and not final, so any code can change the chunk size for every caller.
     */
    public static int MAX_LOG_LENGTH = 2000;

    public static int logInfo(String tag, String msg)
    {
        // Strictly less than: a message of exactly 2000 characters takes the chunked path.
        if (msg.length() < MAX_LOG_LENGTH)
        {
            return Log.i(tag, msg);
        } else
        {
            // For a 4500-character message chunkCount is 2, giving pieces 0–2000, 2000–4000 and,
            // because 6000 ≥ 4500, the tail 4000–4500.
            final int chunkCount = msg.length() / MAX_LOG_LENGTH;     // integer division

            for (int i = 0; i <= chunkCount; i++)
            {
                int max = MAX_LOG_LENGTH * (i + 1);

                if (max >= msg.length())
                {
                    Log.i(tag, msg.substring(MAX_LOG_LENGTH * i));
                } else
                {
                    Log.i(tag, msg.substring(MAX_LOG_LENGTH * i, max));
                }
            }
        }

        // The chunked path returns a fixed 1, not the result of the log calls.
        return 1;
    }
}
