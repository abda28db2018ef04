package com.beltetor.tuolog;

import android.util.Log;

import timber.log.Timber;

/**
 * Sends warnings, errors and asserts to logcat, cutting long messages into pieces under 4000
 * characters.
 */
public class TuoReleaseTree extends Timber.Tree {
    private static final int MAX_LOG_LENGTH = 4000;

    @Override protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(tag, priority)) {
            // Message is short enough, doesn't need to be broken into chunks.
            if (message.length() < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    // ASSERT goes through Log.wtf instead of println.
                    Log.wtf(tag, message);
                } else {
                    Log.println(priority, tag, message);
                }
                return;
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            for (int i = 0, length = message.length(); i < length; i++) {
                // Splits at newlines first, then every 4000 characters. For example, a
                // 9000-character line prints as 4000, 4000 and 1000. The newline itself is skipped
                // by the loop's i++.
                int newline = message.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + MAX_LOG_LENGTH);
                    String part = message.substring(i, end);
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part);
                    } else {
                        Log.println(priority, tag, part);
                    }
                    i = end;
                } while (i < newline);
            }
        }
    }

    // Only warnings, errors and asserts are logged
    @Override protected boolean isLoggable(String tag, int priority) {
        return priority != Log.DEBUG && priority != Log.VERBOSE && priority != Log.INFO;
    }
}
