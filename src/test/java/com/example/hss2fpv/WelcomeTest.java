/*
 * Drives WelcomeActivity: the version line, the warranty prompt, the support button for each
 * locale, the teaching video, and the album and start buttons with their permission checks.
 * PlayInfo.firmwareVer and the default locale are static, process-wide state, so setUp and
 * tearDown put them back to null and US around every test. open builds and sets up the activity
 * and then runs any pending looper work. idle is static so that ScreensTest can reuse it.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.hss2fpv.app.MyApplication;
import com.fh.lib.PlayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * The refusal test's results array follows this order, with RECORD_AUDIO first.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        PlayInfo.firmwareVer = null;
    }

    @After
    public void tearDown() {
        idle(0); // butterknife's click debounce re-enables clicks through the main looper
        Locale.setDefault(Locale.US);
        PlayInfo.firmwareVer = null;
    }

    private WelcomeActivity open() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle(0);
        return controller.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsAppAndThenFirmwareVersion() {
        WelcomeActivity activity = open();
        // Before the firmware is known the line holds only the app version. Once firmwareVer is
        // set, a second of looper time is enough for a second line to appear.
        assertEquals("App version: 2.0.0", activity.versionTv.getText().toString());
        PlayInfo.firmwareVer = "V2.3";
        idle(1000);
        assertEquals("App version: 2.0.0\nFirmware version: V2.3", activity.versionTv.getText().toString());
    }

    @Test
    public void closingTheScreenEndsTheVersionLoopAndThePrompt() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle(0);
        // After destroy, a second of looper time must show no prompt, and a newly known firmware
        // must leave the text as it was.
        controller.pause().stop().destroy();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        PlayInfo.firmwareVer = "V2.3";
        idle(1000);
        assertEquals("App version: 2.0.0", controller.get().versionTv.getText().toString());
    }

    @Test
    public void warrantyPromptShowsThreeTimesAtMostAndOpensChat() {
        // The prompt must appear on each of the first three opens and not on the fourth, so the
        // count carries over from one activity instance to the next. On the first round the
        // positive button must open a chat page with a VIEW intent.
        for (int i = 0; i < 3; i++) {
            // Resetting before each open means getLatestDialog only sees this round's dialog.
            ShadowDialog.reset();
            WelcomeActivity activity = open();
            idle(1000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            if (i == 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(0);
                Intent chat = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, chat.getAction());
                assertTrue(chat.getDataString().startsWith("https://webchat.7moor.com/"));
            }
        }
        ShadowDialog.reset();
        open();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void warrantyPromptNotShownOnceFirmwareIsKnownOrNotEnglish() {
        // A known firmware suppresses the prompt. A German locale suppresses it as well and also
        // hides the support button.
        PlayInfo.firmwareVer = "V1";
        open();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        PlayInfo.firmwareVer = null;
        Locale.setDefault(Locale.GERMANY);
        WelcomeActivity activity = open();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.btnFacebook.getVisibility());
    }

    @Test
    public void supportButtonOpensLineAtOnceInJapaneseAndAsksFirstInEnglish() {
        // In Japanese the support button opens its link straight away.
        Locale.setDefault(Locale.JAPAN);
        WelcomeActivity activity = open();
        assertEquals(View.VISIBLE, activity.btnFacebook.getVisibility());
        activity.btnFacebook.performClick();
        idle(0);
        assertEquals("https://lin.ee/YOUR_LINE_ID/", shadowOf(activity).getNextStartedActivity().getDataString());

        Locale.setDefault(Locale.US);
        activity = open();
        idle(1000);
        // The reset comes after the prompt shown during idle(1000), so the latest dialog
        // afterwards is the one the support button opens. In English the button starts nothing
        // until that dialog's positive button is clicked.
        ShadowDialog.reset();
        activity.btnFacebook.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://webchat.7moor.com/"));
    }

    @Test
    public void teachingVideoPlaysAndCloses() {
        WelcomeActivity activity = open();
        activity.learnFlyBtn.performClick();
        assertEquals(View.VISIBLE, activity.layoutVideo.getVisibility());
        ShadowVideoView video = shadowOf(activity.videoView);
        // The expected URI is built from the package name and the raw resource id.
        assertEquals("android.resource://com.example.hss2fpv/" + R.raw.fly_teach, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        idle(1000);
        activity.btnClose.performClick();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(View.GONE, activity.layoutVideo.getVisibility());
    }

    @Test
    public void albumAndStartOpenWithPermissionsGranted() {
        // With every permission granted, the album tap must also create SAVE_PATH as a directory.
        shadowOf(app).grantPermissions(PERMISSIONS);
        WelcomeActivity activity = open();
        activity.buttonAlbum.performClick();
        idle(1000);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, album.getStringExtra("MEDIA_PATH"));
        assertTrue(new File(MyApplication.SAVE_PATH).isDirectory());
        activity.buttonStart.performClick();
        idle(1000);
        assertEquals(ControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsErrorToast() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Denying RECORD_AUDIO forces the start button to ask for permissions.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WelcomeActivity activity = open();
        // -1 is PERMISSION_DENIED for RECORD_AUDIO, and 0 is PERMISSION_GRANTED for the other
        // four.
        Intent refused = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, 0, 0, 0, 0});
        // a cancelled request (no answer: empty arrays), then a refusal
        for (Intent answer : new Intent[]{null, refused}) {
            // In each round, start is tapped and the permission request is answered, first with no
            // data and then with a refusal. Both answers must show the error toast, followed by
            // exactly one more started activity carrying the request's action.
            ShadowToast.reset();
            activity.buttonStart.performClick();
            idle(0);
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, answer);
            idle(0);
            assertEquals(app.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
            assertEquals(request.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
