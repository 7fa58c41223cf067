/*
 * Loads a word-to-command table from the voice file in the files dir, then runs the platform
 * SpeechRecognizer in a loop. start begins listening, and each result or error starts it again
 * while listening is set. The first recognised alternative containing a known word is passed to
 * the ResultListener. suspend cancels the current session and stop destroys the recognizer; both
 * clear listening, so callbacks that arrive later don't restart it. The constructor needs the
 * voice file to exist already, or reading it throws an IOException.
 */
package com.example.hss2fpv.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Listens with the platform's speech recognizer and turns what was said into voice commands,
 * using the word list that VoiceUtils put in the files dir ("word=COMMAND" a line).
 */
public class SpeechRecognizerUtils implements RecognitionListener {

    public interface ResultListener {
        void onResult(VoiceEnum result);
    }

    /**
     * Insertion order follows the file's lines, so when a phrase contains several words, the word
     * listed earliest wins in match.
     */
    private final Map<String, VoiceEnum> words = new LinkedHashMap<>();
    private final SpeechRecognizer recognizer;
    private final Intent intent;
    private ResultListener resultListener;
    private boolean listening;

    public SpeechRecognizerUtils(Context context) throws IOException {
        File file = new File(context.getFilesDir(), VoiceUtils.VOICE_FILE);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int split = line.indexOf('=');
            // Lines without '=' or starting with '=' are skipped; a later duplicate word replaces
            // the earlier command but keeps the first position.
            if (split > 0) {
                try {
                    // Keys are lowercased like the heard text in match; the right side must
                    // exactly name a VoiceEnum constant after trimming, e.g. "go=FOR_WARD".
                    words.put(line.substring(0, split).trim().toLowerCase(Locale.US), VoiceEnum.valueOf(line.substring(split + 1).trim()));
                } catch (IllegalArgumentException e) {
                    // An unknown command name makes the whole load fail instead of skipping the
                    // line.
                    throw new IOException("bad command in " + file + ": " + line);
                }
            }
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void start() {
        listening = true;
        recognizer.startListening(intent);
    }

    public void suspend() {
        listening = false;
        // cancel ends the session without delivering results; the recognizer can be started again
        // later.
        recognizer.cancel();
    }

    public void stop() {
        listening = false;
        // After destroy this recognizer can't be started again; a new SpeechRecognizerUtils is
        // needed.
        recognizer.destroy();
    }

    /**
     * The command that the heard text names as a whole word or phrase, or null.
     */
    private VoiceEnum match(String heard) {
        String text = heard.toLowerCase(Locale.US);
        for (Map.Entry<String, VoiceEnum> word : words.entrySet()) {
            // Padding both strings with spaces forces whole-word matches: with the word "left",
            // "turn left now" matches but "leftover" doesn't. Multi-word keys match as a phrase.
            // Words must be separated by single spaces, and punctuation next to a word stops it
            // matching.
            if ((" " + text + " ").contains(" " + word.getKey() + " ")) {
                return word.getValue();
            }
        }
        return null;
    }

    @Override
    public void onResults(Bundle results) {
        if (!listening) {
            return;
        }
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard != null) {
            // Alternatives are tried in the recognizer's order; the first one that names any
            // command wins and the rest are ignored.
            for (String text : heard) {
                VoiceEnum command = match(text);
                if (command != null) {
                    if (resultListener != null) {
                        resultListener.onResult(command);
                    }
                    break;
                }
            }
        }
        // Listening restarts after every result, matched or not, so recognition runs continuously.
        recognizer.startListening(intent);
    }

    @Override
    public void onError(int error) {
        // Errors such as a no-match timeout restart listening too; after suspend or stop they are
        // ignored.
        if (listening) {
            recognizer.startListening(intent);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
