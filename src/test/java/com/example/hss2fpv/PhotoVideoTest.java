/*
 * Checks the control screen's photo, record, flip, VR and album buttons against the frames fed by
 * the harness's drone. Saved files are looked for in SAVE_PATH. saved returns the names sorted,
 * and the tests take the last sorted name as the file just written. photoSoundPlayed reads
 * SoundPoolUtil's private static pool by reflection and clears its record of plays, so each call
 * reports only the sounds played since the call before it. shown returns the bitmap the video view
 * is displaying, which the flip and VR checks read pixel by pixel.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.widget.ImageView;

import com.example.hss2fpv.app.MyApplication;
import com.valdelix.baselibrary.utils.SoundPoolUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

public class PhotoVideoTest extends ControlHarness {

    private String[] saved(String suffix) {
        // File.list returns null when the directory is missing, and Arrays.sort would then throw,
        // so the callers need SAVE_PATH to exist.
        String[] names = new File(MyApplication.SAVE_PATH).list((dir, name) -> name.endsWith(suffix));
        Arrays.sort(names);
        return names;
    }

    private boolean photoSoundPlayed() throws Exception {
        // The field is private and static, which is why setAccessible is needed and why get is
        // passed null.
        Field field = SoundPoolUtil.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(null);
        // A null pool means no sound has been loaded yet, so nothing can have played.
        if (pool == null) {
            return false;
        }
        ShadowSoundPool shadow = shadowOf(pool);
        shadow.notifyResourceLoaded(R.raw.mic_photograph, true); // the host finishes loading
        boolean played = shadow.wasResourcePlayed(R.raw.mic_photograph);
        // Clearing here is what makes the next call count only new plays.
        shadow.clearPlayed();
        return played;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) videoView().getDrawable()).getBitmap();
    }

    private int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoSavesTheFrameOncePerTapWindow() throws Exception {
        waitForVideo();
        // The result is thrown away; this call only clears plays left over from earlier work.
        photoSoundPlayed();
        String[] before = saved(".jpg");
        // Two taps in a row must save a single photo, because the second tap falls inside the
        // first tap's window.
        activity.photographBtn.performClick();
        activity.photographBtn.performClick();
        idle(0);
        String[] after = saved(".jpg");
        assertEquals(before.length + 1, after.length);
        byte[] jpeg = Files.readAllBytes(new File(MyApplication.SAVE_PATH, after[after.length - 1]).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the newest file must begin as a JPEG.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(jpeg, 2));
        assertTrue(photoSoundPlayed());
        assertEquals(R.drawable.ic_photo_on, icon(activity.photographBtn));
        // The photo icon stays on until 500 ms have passed and then returns to off.
        idle(500);
        assertEquals(R.drawable.ic_photo_off, icon(activity.photographBtn));
    }

    @Test
    public void noFrameNoPhotoNoVideo() throws Exception {
        // With no drone no frame ever arrives, so the photo and record taps must write nothing and
        // keep both buttons off.
        reopenWithoutDrone();
        String[] before = saved(".jpg");
        String[] videos = saved(".mp4");
        activity.photographBtn.performClick();
        activity.videoRecordingBtn.performClick();
        idle(500);
        assertEquals(before.length, saved(".jpg").length);
        assertEquals(R.drawable.ic_photo_off, icon(activity.photographBtn));
        // The tag is a Boolean, and the false literal is boxed for the comparison.
        assertEquals(false, activity.videoRecordingBtn.getTag());
        assertEquals(videos.length, saved(".mp4").length);
    }

    @Test
    public void recordingWritesFramesIntoAVideoFile() throws Exception {
        waitForVideo();
        activity.videoRecordingBtn.performClick();
        idle(0);
        assertEquals(true, activity.videoRecordingBtn.getTag());
        assertTrue(((AnimationDrawable) activity.videoRecordingBtn.getDrawable()).isRunning());
        // While recording, the photo, album and flip buttons must all be disabled.
        assertFalse(activity.photographBtn.isEnabled() || activity.albumBtn.isEnabled() || activity.revBtn.isEnabled());
        String[] videos = saved(".mp4");
        File recording = new File(MyApplication.SAVE_PATH, videos[videos.length - 1]);
        // 64 * 48 = 3072 bytes is one Y plane of a 64 by 48 frame, so a longer file already holds
        // frame data beyond that size.
        waitFor("recorded frames", () -> recording.length() > 64 * 48);
        activity.videoRecordingBtn.performClick();
        idle(0);
        assertTrue(activity.photographBtn.isEnabled() && activity.albumBtn.isEnabled() && activity.revBtn.isEnabled());

        // Starts recording again and then pauses the activity, which must stop the recording.
        // resume puts the activity back into a running state for the harness.
        activity.videoRecordingBtn.performClick();
        idle(0);
        controller.pause();
        idle(0);
        assertEquals(false, activity.videoRecordingBtn.getTag());
        controller.resume();
    }

    @Test
    public void flipTurnsThePictureAndVrDoublesIt() throws Exception {
        waitForVideo();
        // The picture counts as upright when its top-left pixel (0, 0) is greener than its
        // bottom-right pixel (63, 47); after a flip the order is reversed.
        waitFor("upright", () -> Color.green(shown().getPixel(0, 0)) > Color.green(shown().getPixel(63, 47)));
        activity.revBtn.performClick();
        waitFor("turned", () -> Color.green(shown().getPixel(0, 0)) < Color.green(shown().getPixel(63, 47)));
        activity.videoRecordingBtn.performClick();
        String[] videos = saved(".mp4");
        File recording = new File(MyApplication.SAVE_PATH, videos[videos.length - 1]);
        waitFor("a recorded frame", () -> recording.length() > 0);
        activity.videoRecordingBtn.performClick();
        idle(0);
        // the test encoder keeps each frame as it is given, Y plane first: recorded turned too
        byte[] video = Files.readAllBytes(recording.toPath());
        // Byte 0 and byte 3071 are the first and last bytes of the Y plane, so the recorded frame
        // must be turned as well.
        assertTrue((video[0] & 0xff) < (video[64 * 48 - 1] & 0xff));
        activity.revBtn.performClick();
        waitFor("upright again", () -> Color.green(shown().getPixel(0, 0)) > Color.green(shown().getPixel(63, 47)));

        activity.vrBtn.performClick();
        assertEquals(R.drawable.ic_3d_on, icon(activity.vrBtn));
        // VR mode doubles the width from 64 to 128. Pixel (0, 0) must equal pixel (64, 0) because
        // the two halves are copies of each other.
        waitFor("side by side", () -> shown().getWidth() == 128);
        assertEquals(shown().getPixel(0, 0), shown().getPixel(64, 0));
        activity.vrBtn.performClick();
        assertEquals(R.drawable.ic_3d_off, icon(activity.vrBtn));
        waitFor("once", () -> shown().getWidth() == 64);
    }

    @Test
    public void albumOpensOnSavePathAndReturnsHere() {
        activity.albumBtn.performClick();
        // The album tap must start MyMediaActivity with the save path and this screen's class as
        // extras, and it must finish this activity.
        android.content.Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, album.getStringExtra("MEDIA_PATH"));
        assertEquals(ControlActivity.class.getName(), album.getStringExtra("RETURN_ACTIVITY"));
        assertTrue(activity.isFinishing());
    }
}
