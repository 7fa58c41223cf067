/*
 * Copies the bundled voice word list from assets into the files dir, where SpeechRecognizerUtils
 * reads it as a file. An existing copy is never overwritten, so a changed asset only takes effect
 * after the file is deleted. Copy failures are only logged.
 */
package com.example.hss2fpv.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class VoiceUtils {

    public static final String VOICE_FILE = "voice";

    /**
     * Copies the command word list, assets/voice, into the app's files dir once.
     */
    public static void initVoiceFile(Context context) {
        File file = new File(context.getFilesDir(), VOICE_FILE);
        if (file.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(VOICE_FILE)) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
