/*
 * Thin wrapper over one private SharedPreferences file named "sp", reading and writing int values.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        // Each call makes a new wrapper, but all of them share the same preferences file, so no
        // state lives here.
        return new SPUtils(context);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void put(String key, int value) {
        // apply writes to disk asynchronously, yet a following getInt already sees the new value.
        sp.edit().putInt(key, value).apply();
    }
}
