/*
 * Timber tree that appends each message as an HTML paragraph to a per-day file in the app's
 * external "logs" directory, then passes it to logcat through DebugTree. The static application
 * context must be set before messages can be written. isLoggable drops DEBUG messages before
 * either output.
 */
package com.beltetor.tuolog;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class TuoFileLogTree extends Timber.DebugTree {
    private static final String LOG_TAG = TuoFileLogTree.class.getSimpleName();
    /**
     * TuoLogUtil.init sets this, and both this tree and TuoLogUtil.uploadLog use it to locate the
     * logs directory.
     */
    public static Context application = null;

    @Override protected void log(int priority, String tag, String message, Throwable t) {
        log(tag, message);
        super.log(priority, tag, message, t);
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        String tag=super.createStackElementTag(element);
        return tag + " - " + element.getLineNumber() ;
    }


    private void log(String tag, String message) {
        try {
            // Gives one file per day, named day-month-year followed by "-log.html", so every
            // message of that day goes into the same file.
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            String dateTime = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault()).format(new Date());
            File logFile = generateFile("Log", date + "-log.html");
            if (logFile != null) {
                // Append mode keeps earlier entries, and the writer is closed after each message.
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.append("<p style=\"background:lightgray;\"><strong style=\"background:lightblue;\">&nbsp&nbsp").append(dateTime).append(" :&nbsp&nbsp</strong>")
                            .append("<strong>&nbsp&nbsp").append(tag).append("</strong> - ")
                            .append(message)
                            .append("</p>");
                    writer.flush();
                }
            }
        } catch (Exception e) {
            // Any failure here, including a context that was never set, is only reported to
            // logcat, so logging never throws to callers.
            Log.e(LOG_TAG, "Error while logging into file : " + e);
        }

    }

    @Nullable private static File generateFile(@NonNull String saveDirectory,
                                               @NonNull String fileName) {
        // Returns null when external storage is not mounted or the directory cannot be created;
        // the message is then skipped.
        if (isExternalStorageAvailable()) {
            String logPath = application.getExternalFilesDir("logs").getAbsolutePath();
            File logDirectory = new File(logPath);
            boolean isFolderExists = true;
            if (!logDirectory.exists()) {
                isFolderExists = logDirectory.mkdirs();
            }
            if (isFolderExists) {
                return new File(logDirectory, fileName);
            }
        }

        return null;
    }

    private static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only DEBUG is suppressed; VERBOSE, INFO and higher levels reach both the file and logcat.
     */
    @Override
    protected boolean isLoggable(@Nullable String tag, int priority) {
        return priority != Log.DEBUG;
    }
}
