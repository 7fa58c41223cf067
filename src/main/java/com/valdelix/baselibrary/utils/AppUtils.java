/*
 * Holds the process-wide application context and reports whether the default locale's language is
 * Chinese.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

import java.util.Locale;

public class AppUtils {

    private static Context context;

    public static void init(Context context) {
        // Keeps only the application context, so no Activity is held by the static field; before
        // init runs, getApplicationContext returns null.
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().startsWith("zh");
    }
}
