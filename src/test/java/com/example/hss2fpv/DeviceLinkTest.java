/*
 * Tests of the drone link as ControlActivity sees it: decoded video frames, the firmware version,
 * telemetry frames for battery, status dialog, alert text and remote keys, rejection of malformed
 * frames, and the Wi-Fi icon. Each test starts with the screen connected through ControlHarness,
 * drives the drone side with telemetry or raw sendTelemetry, and checks the views once the main
 * looper has run.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import com.example.hss2fpv.app.MyApplication;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.manager.DrawManager;
import com.valdelix.baselibrary.utils.CacheFrameHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

public class DeviceLinkTest extends ControlHarness {

    /**
     * The drawable resource id a view currently shows, as Robolectric recorded it when the
     * drawable was created from a resource.
     */
    private int shownResource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveVideoShowsDroneFramesAndFirmware() throws Exception {
        waitForVideo();
        Bitmap frame = ((BitmapDrawable) videoView().getDrawable()).getBitmap();
        // 64 is the width of the frames the harness encoder produces, so the image is the drone's
        // decoded video.
        assertEquals(64, frame.getWidth());
        assertEquals(View.GONE, activity.progressBar1.getVisibility());
        assertEquals(false, activity.playBgIv.getTag());
        // The firmware string arrives from the drone at connect time and stays in the static
        // PlayInfo.firmwareVer, which the welcome screen then shows.
        assertEquals("V7.7", PlayInfo.firmwareVer);

        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(welcome.versionTv.getText().toString().endsWith("Firmware version: V7.7"));
    }

    @Test
    public void batteryLevelOnlyStepsDownUntilResume() throws Exception {
        // The two bytes after the action read low byte first as hundredths of a volt: 0x68, 0x01
        // is 0x0168 = 360, matching 3.60 V.
        telemetry(0x00, 0x68, 0x01, 0, 0); // 3.60 V
        assertEquals(R.drawable.ic_aircraft_4, shownResource(activity.aircraftIv));
        telemetry(0x00, 0x5c, 0x01, 0, 0); // 3.48 V
        assertEquals(R.drawable.ic_aircraft_3, shownResource(activity.aircraftIv));
        // A higher voltage does not raise the icon; the level only steps down while the screen
        // runs.
        telemetry(0x00, 0x90, 0x01, 0, 0); // 4.00 V
        assertEquals(R.drawable.ic_aircraft_3, shownResource(activity.aircraftIv));
        // The payload holds 5a 5f and other header-like bytes, which must be read as data because
        // the length byte marks the frame's end.
        telemetry(0x00, 0x3f, 0x01, 0x5a, 0x5f, 0x05, 0xa5, 0xf0); // 3.19 V, header bytes inside
        assertEquals(R.drawable.ic_aircraft_0, shownResource(activity.aircraftIv));
        // Pause and resume reconnect telemetry and reset the level; once the drone counts two
        // clients, 4.00 V again shows the full icon.
        controller.pause().resume();
        waitFor("telemetry link again", () -> drone.telemetryClientCount() == 2);
        telemetry(0x00, 0x90, 0x01, 0, 0);
        assertEquals(R.drawable.ic_aircraft_4, shownResource(activity.aircraftIv));
    }

    @Test
    public void videoGoesOnWhenFramesComeBackAfterAPause() throws Exception {
        // With no drone the only frames are those passed to onFrame here.
        reopenWithoutDrone();
        long tick = CacheFrameHandler.DELAYED_TIME;
        // DELAYED_TIME is static, so its old value is put back in finally to keep other tests
        // unaffected.
        CacheFrameHandler.DELAYED_TIME = 100_000;
        try {
            // a burst of three frames, shown 100 ms apart, then empty ticks stop the display
            for (int burst = 0; burst < 2; burst++) {
                for (int i = 0; i < 3; i++) {
                    // A 2 × 2 frame takes 6 bytes, 1.5 bytes per pixel.
                    activity.onFrame(new byte[6], 2, 2);
                }
                // The pause is 800 ms after the first burst and 450 ms after the second, long
                // enough each time for empty ticks to stop the display.
                Thread.sleep(450 + 350 * (1 - burst));
            }
            Bitmap last = DrawManager.getInstance().getLastFrame();
            activity.onFrame(new byte[6], 2, 2);
            Thread.sleep(200);
            // A frame passed after the display stopped must still be drawn, so the last frame
            // changes.
            assertTrue(last != DrawManager.getInstance().getLastFrame());
        } finally {
            CacheFrameHandler.DELAYED_TIME = tick;
        }
    }

    @Test
    public void droneStatusShowsAndDismissesCalibrationDialog() throws Exception {
        String[] status = activity.getResources().getStringArray(R.array.flyStatus);
        // Action 0x0c carries a status index: 2 shows a dialog with flyStatus[2], and 0xff
        // dismisses it.
        telemetry(0x0c, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(status[2], shadowOf(dialog).getMessage().toString());
        telemetry(0x0c, 0xff);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void flyAlertShowsTextAndCloses() throws Exception {
        // Alert text goes over the link in GB2312; each byte is passed as an int and cut back to a
        // byte by telemetry.
        byte[] text = "低电量".getBytes("GB2312");
        int[] payload = new int[text.length];
        for (int i = 0; i < text.length; i++) {
            payload[i] = text[i];
        }
        telemetry(0x05, payload);
        assertEquals("低电量", activity.flyAlertInfoTv.getText().toString());
        // Action 0x06 with no payload clears the alert text.
        telemetry(0x06);
        assertEquals("", activity.flyAlertInfoTv.getText().toString());
    }

    @Test
    public void remoteKeysRecordAndTakePhoto() throws Exception {
        waitForVideo();
        // Action 0x04 is a remote key: 0x10 starts recording and 0x20 stops it, as the button's
        // tag shows; action 0x03 then adds one jpg.
        telemetry(0x04, 0x10);
        assertEquals(true, activity.videoRecordingBtn.getTag());
        telemetry(0x04, 0x20);
        assertEquals(false, activity.videoRecordingBtn.getTag());
        int before = new File(MyApplication.SAVE_PATH).list((dir, name) -> name.endsWith(".jpg")).length;
        telemetry(0x03);
        assertEquals(before + 1, new File(MyApplication.SAVE_PATH).list((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void badChecksumOrShortFrameChangesNothing() throws Exception {
        waitFor("telemetry link", () -> drone.telemetryClientCount() > 0);
        // The rest of this frame is a well-formed status 2 message, so only the checksum keeps the
        // dialog from showing.
        drone.sendTelemetry(new byte[]{0x5a, 0x5f, 0x02, 0x0c, 0x02, 0x0f}); // checksum should be 0x0c
        // The length byte 0x05 promises an action and four payload bytes before the checksum, but
        // only two payload bytes follow.
        drone.sendTelemetry(new byte[]{0x5a, 0x5f, 0x05, 0x00, 0x68, 0x01}); // four bytes short
        Thread.sleep(200);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        // The icon and its tag still hold the values the screen has before any valid battery
        // frame.
        assertEquals(R.drawable.ic_aircraft_4, shownResource(activity.aircraftIv));
        assertEquals(5, activity.aircraftIv.getTag());
    }

    @Test
    public void wifiIconFollowsSignalLevel() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each RSSI pairs with the icon it must give: -50 four bars, -51 three, -80 two, -100 one,
        // and 1 the not-connected icon.
        int[] rssi = {-50, -51, -80, -100, 1};
        int[] icon = {R.drawable.icon_wifi_4, R.drawable.icon_wifi_3, R.drawable.icon_wifi_2, R.drawable.icon_wifi_1, R.drawable.icon_wifi_not};
        for (int i = 0; i < rssi.length; i++) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setRssi(rssi[i]);
            shadowOf(wifi).setConnectionInfo(info);
            final int expected = icon[i];
            waitFor("wifi icon " + rssi[i], () -> activity.wifiStatusIv.getDrawable() != null
                    && shownResource(activity.wifiStatusIv) == expected);
        }
        ControlActivity closed = activity;
        reopenWithoutDrone();
        // Once the first screen is destroyed its Wi-Fi polling must stop, so an icon cleared by
        // hand stays empty over the next 2.5 s.
        closed.wifiStatusIv.setImageDrawable(null);
        Thread.sleep(2500);
        idle(0);
        assertNull(closed.wifiStatusIv.getDrawable());
    }
}
