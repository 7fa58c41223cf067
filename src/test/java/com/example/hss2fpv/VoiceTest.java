/*
 * Covers voice control on the control screen. say packs the given words into a results bundle and
 * hands them to the newest SpeechRecognizer shadow, as if they had been heard. The tests then
 * check the rocker values or, after openPanelAndSayYes, single bytes of the sent packets read
 * through at. Each rocker rests at 63, and "right" moves the right rocker's X to 127.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.example.hss2fpv.utils.VoiceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VoiceTest extends ControlHarness {

    /**
     * Each argument becomes one candidate in RESULTS_RECOGNITION, in the given order. Turning
     * voice on must already have created a recognizer, because results go to the latest one.
     */
    private void say(String... heard) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void voiceOnListensAndOffStops() {
        activity.shengkongBtn.performClick();
        assertEquals(R.drawable.icon_shengkong_on, shadowOf(activity.shengkongBtn.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.hintText.getVisibility());
        assertEquals(activity.getText(R.string.hint_text), activity.hintText.getText());
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        say("right");
        assertEquals(127, activity.rockerRight.getXV());

        // Turning voice off recentres the right rocker to 63, and words heard afterwards change
        // nothing.
        activity.shengkongBtn.performClick();
        assertEquals(View.GONE, activity.hintText.getVisibility());
        assertEquals(63, activity.rockerRight.getXV());
        say("left");
        assertEquals(63, activity.rockerRight.getXV());
    }

    @Test
    public void withoutItsWordListVoiceStaysOff() {
        // Deleting VOICE_FILE from the files directory must keep the button off and the hint
        // hidden.
        new File(activity.getFilesDir(), VoiceUtils.VOICE_FILE).delete();
        activity.shengkongBtn.performClick();
        assertEquals(R.drawable.icon_shengkong_off, shadowOf(activity.shengkongBtn.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.hintText.getVisibility());
    }

    @Test
    public void commandsMoveSticksAndPulseFlagsInThePackets() throws Exception {
        openPanelAndSayYes();
        activity.shengkongBtn.performClick();
        // "go forward" sets byte 6 to 254 for one second, after which it falls back to 126. After
        // handSwitchBtn is clicked, "backward" sets the same byte to 0.
        say("go forward");
        assertEquals(254, at(6));
        idle(1000);
        assertEquals(126, at(6));
        activity.handSwitchBtn.performClick();
        say("backward");
        assertEquals(0, at(6));
        idle(1000);
        assertEquals(126, at(6));
        say("left");
        assertEquals(0, at(7));
        idle(1000);
        // "take off" sets byte 4 to 1 and "land" sets it to 2; each falls to 0 a second later.
        // Byte 7 is back at 126 by the end.
        say("take off");
        assertEquals(1, at(4));
        idle(1000);
        say("land");
        assertEquals(2, at(4));
        idle(1000);
        assertEquals(0, at(4));
        assertEquals(126, at(7));
    }

    @Test
    public void unknownWordsChangeNothingAndListeningGoesOn() throws Exception {
        activity.shengkongBtn.performClick();
        // "alright" contains "right" and "island" contains "land", yet none of these words may
        // move a rocker, so matching is not by substring. The "right" that follows shows that
        // listening is still going on.
        say("hello", "sing a song", "alright", "island");
        assertEquals(63, activity.rockerRight.getXV());
        assertEquals(63, activity.rockerRight.getYV());
        assertEquals(63, activity.rockerLeft.getYV());
        say("right");
        assertEquals(127, activity.rockerRight.getXV());
    }
}
