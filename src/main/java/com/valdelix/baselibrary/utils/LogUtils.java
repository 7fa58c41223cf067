/*
 * Sends each message to Logcat and appends it, timestamped, to a file per day under files/log. The
 * file step needs AppUtils.init to have run; before that, only Logcat gets the line. i, e and
 * print use the fixed tag, while d takes one from the caller.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to android.util.Log and appends each line to a log file of the day in the app's files dir.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
        write("I", TAG, msg);
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
        write("E", TAG, msg);
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void print(String msg) {
        Log.v(TAG, msg);
        write("V", TAG, msg);
    }

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "log");
    }

    /**
     * Synchronized so lines from concurrent callers in this process do not interleave in the file;
     * each call opens the file in append mode, and try-with-resources closes it again.
     */
    private static synchronized void write(String level, String tag, Object msg) {
        Context context = AppUtils.getApplicationContext();
        if (context == null) {
            return;
        }
        File dir = getLogDir(context);
        dir.mkdirs();
        Date now = new Date();
        // SimpleDateFormat is not thread-safe, so fresh instances are made per call; Locale.US
        // keeps the digits ASCII, which keeps the file names stable.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure only goes to Logcat and is never thrown to the caller.
            Log.e(TAG, "log file", e);
        }
    }
}
