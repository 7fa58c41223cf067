/*
 * Keeps the config JSON text and a show counter in the app's private "Config" SharedPreferences,
 * reached through one lazily created instance. getJson falls back to the built-in
 * DEFAULT_CONFIG_JSON until updateJson has stored a string, so callers get a JSON text even before
 * any download succeeds.
 */
package com.example.hss2fpv.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.AppUtils;

public class ConfigSPUtils {

    private SharedPreferences sp;
    /**
     * Uses the same keys as ConfigBean. In the shown code it is only returned by getJson when no
     * CONFIG_JSON entry is stored, and it is never written to preferences.
     */
    private final static String DEFAULT_CONFIG_JSON   = "{\n" +
            "    \"chine_show\":false,\n" +
            "    \"show\":true,\n" +
            "    \"show_size\":10,\n" +
            "    \"english\":{\n" +
            "        \"button_text\":\"Get Extra One Free\",\n" +
            "        \"dialog_message\":\"To CLAIM it,send “Get Extra One Free” to us\",\n" +
            "        \"email\":\"claims@shop.example\",\n" +
            "        \"email_title\":\"\",\n" +
            "        \"email_message\":\"Get Extra One Free\"\n" +
            "    },\n" +
            "    \"japanese\":{\n" +
            "        \"button_text\":\"パーツ無料\",\n" +
            "        \"dialog_message\":\"メールを送信して、無料でパーツをもらう\",\n" +
            "        \"email\":\"claims@shop.example\",\n" +
            "        \"email_title\":\"\",\n" +
            "        \"email_message\":\"無料でパーツをもらう\"\n" +
            "    }\n" +
            "}";

    public ConfigSPUtils() {
        // Opens the preferences once, so the application context must be available before the
        // first getInstance call.
        this.sp = AppUtils.getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
    }


    public void updateJson(String json) {
        // apply writes to disk in the background, but a getJson straight after already sees the
        // new value through the in-memory preferences.
        sp.edit().putString("CONFIG_JSON", json).apply();
    }

    public String getJson() {
        return sp.getString("CONFIG_JSON", DEFAULT_CONFIG_JSON);
    }


    public int getShowCount() {
        // Reads 0 when nothing has been stored yet.
        return sp.getInt("SHOW_COUNT", 0);
    }

    public void setShowCount(int count) {
        sp.edit().putInt("SHOW_COUNT", count).apply();
    }


    private static ConfigSPUtils instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ConfigSPUtils getInstance() {
        if (instance == null) {
            instance = new ConfigSPUtils();
        }
        return instance;
    }
}
