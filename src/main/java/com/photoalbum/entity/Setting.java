package com.photoalbum.entity;

import java.util.Locale;

/**
 * How the album lists its media.
 */
public class Setting {

    /**
     * Formats each item's date; null: the device's locale.
     */
    public static Locale locale;
    /**
     * Where photos and videos are read from; null: the MEDIA_PATH extra.
     */
    public static String photoDir;
    public static String videoDir;
    public static boolean oldestFirst;
    /**
     * Whether videos are listed beside the photos.
     */
    public static boolean showVideo = true;

    public static void init(Locale locale, String photoDir, String videoDir, boolean oldestFirst, boolean showVideo) {
        Setting.locale = locale;
        Setting.photoDir = photoDir;
        Setting.videoDir = videoDir;
        Setting.oldestFirst = oldestFirst;
        Setting.showVideo = showVideo;
    }
}
