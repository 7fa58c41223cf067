/*
 * Classifies the device's default locale by its language code. isUsable accepts Chinese or
 * English, and the other two methods each test one language. Every call reads the current default,
 * so the results follow a locale change.
 */
package com.example.hss2fpv.email;

import java.util.Locale;

public class LanguageUtils {


    public static boolean isUsable() {
        String language = Locale.getDefault().getLanguage();
        return language.contains("zh") || language.contains("en");
    }


    public static boolean isJapanese() {
        String language = Locale.getDefault().getLanguage();
        return language.contains("ja");
    }


    public static boolean isEnglish() {
        String language = Locale.getDefault().getLanguage();
        return language.contains("en");
    }
}
