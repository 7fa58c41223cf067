/*
 * Exercises gesture detection on the control screen. The gesture button opens an unlock dialog,
 * and detection switches on only when its slider is dragged to the full width. Once detection is
 * on, the harness's drone is set to a bright or a dark luma, and the tests check that this starts
 * a photo count-down or toggles recording. startDetection chains the helpers: it waits for video,
 * opens the dialog and slides to the end. photos counts the .jpg files in SAVE_PATH so that a test
 * can compare counts before and after a gesture.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.hss2fpv.app.MyApplication;
import com.example.hss2fpv.view.UnLookDialog;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class GestureTest extends ControlHarness {

    /**
     * performClick only posts work to the main looper, so idle(0) runs it before ShadowDialog
     * reads the latest dialog. The cast expects that dialog to be an UnLookDialog.
     */
    private UnLookDialog openDialog() {
        activity.shoushiBtn.performClick();
        idle(0);
        return (UnLookDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses near the left edge at x 1, drags along y 1 to x `to`, and releases there, so `to` is
     * where the drag ends.
     */
    private static void slide(SlideUnLockView slider, float to) {
        touch(slider, MotionEvent.ACTION_DOWN, 1, 1);
        touch(slider, MotionEvent.ACTION_MOVE, to, 1);
        touch(slider, MotionEvent.ACTION_UP, to, 1);
    }

    /**
     * Waits for video first so that frames are already flowing when the slider turns detection on.
     */
    private void startDetection() throws InterruptedException {
        waitForVideo();
        SlideUnLockView slider = openDialog().findViewById(R.id.slide_unlock_view);
        slide(slider, slider.getWidth());
    }

    private int photos() {
        // File.list returns null when SAVE_PATH does not exist, so this count expects the
        // directory to be there.
        return new File(MyApplication.SAVE_PATH).list((dir, name) -> name.endsWith(".jpg")).length;
    }

    @Test
    public void sliderOpensTheDialogOnlyAtTheEnd() {
        UnLookDialog dialog = openDialog();
        assertTrue(dialog.isShowing());
        Spanned title = (Spanned) ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText();
        // The title must hold exactly two ImageSpan icons inside its text.
        assertEquals(2, title.getSpans(0, title.length(), ImageSpan.class).length);
        assertEquals(activity.getString(R.string.detector_hand_dialog_message),
                ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        SlideUnLockView slider = dialog.findViewById(R.id.slide_unlock_view);
        assertTrue(slider.getWidth() > 0);
        // At half the width the dialog stays open and the button still shows the off icon. Only
        // the full-width slide at the next step closes the dialog and switches the icon to on.
        slide(slider, slider.getWidth() / 2f);
        assertTrue(dialog.isShowing());
        // getCreatedFromResId reports which drawable resource the button is currently showing.
        assertEquals(R.drawable.icon_gesture_off, shadowOf(activity.shoushiBtn.getDrawable()).getCreatedFromResId());
        slide(slider, slider.getWidth());
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.icon_gesture_on, shadowOf(activity.shoushiBtn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoGestureCountsDownTakesPhotoAndResumes() throws Exception {
        startDetection();
        int before = photos();
        // Luma 230 must start the count-down at "3". waitFor polls because frames arrive from
        // another thread.
        drone.setLuma(230);
        waitFor("count-down", () -> "3".contentEquals(activity.handCountDownTv.getText()));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The start of the count-down must also vibrate for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // Each idle(1000) advances the looper clock by one second, so the count goes 3, 2, 1;
        // after the third second there is exactly one more .jpg.
        idle(1000);
        assertEquals("2", activity.handCountDownTv.getText().toString());
        idle(1000);
        assertEquals("1", activity.handCountDownTv.getText().toString());
        idle(1000);
        assertEquals(before + 1, photos());
        // Clearing the text means the later wait can only pass on a fresh "3". idle(3000) lets any
        // delay after the photo run out before detection starts again.
        activity.handCountDownTv.setText("");
        idle(3000);
        waitFor("detection again", () -> "3".contentEquals(activity.handCountDownTv.getText()));
    }

    @Test
    public void recordGestureTogglesRecordingAndPhotoGestureWaits() throws Exception {
        startDetection();
        // Luma 20 must start recording, which shows up as a true tag on the record button.
        drone.setLuma(20);
        waitFor("recording", () -> Boolean.TRUE.equals(activity.videoRecordingBtn.getTag()));
        // While recording, three looper seconds plus one real second of bright frames must leave
        // the count-down empty. Thread.sleep gives the detection thread real time, and idle(0)
        // delivers whatever it posted.
        drone.setLuma(230);
        idle(3000);
        Thread.sleep(1000);
        idle(0);
        assertEquals("", activity.handCountDownTv.getText().toString());
        // Dark frames again must stop the recording.
        drone.setLuma(20);
        waitFor("recording stopped", () -> Boolean.FALSE.equals(activity.videoRecordingBtn.getTag()));
    }

    @Test
    public void buttonAgainStopsDetection() throws Exception {
        startDetection();
        // A second click turns detection off straight away, with no dialog, and the off icon
        // returns at once.
        activity.shoushiBtn.performClick();
        assertEquals(R.drawable.icon_gesture_off, shadowOf(activity.shoushiBtn.getDrawable()).getCreatedFromResId());
        drone.setLuma(230);
        // One real second of bright frames after switching off must produce no count-down.
        Thread.sleep(1000);
        idle(0);
        assertEquals("", activity.handCountDownTv.getText().toString());
    }
}
