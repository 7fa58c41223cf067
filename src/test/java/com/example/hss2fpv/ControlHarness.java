package com.example.hss2fpv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.hss2fpv.app.MyApplication;
import com.fh.lib.PlayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The control screen joined to the drone stand-in on 127.0.0.1, as the app runs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ControlHarness {

    /**
     * Drone end of the link: it counts telemetry clients, sends telemetry frames and queues the
     * control packets it receives.
     */
    protected DroneStandIn drone;
    protected ActivityController<ControlActivity> controller;
    protected ControlActivity activity;

    @Before
    public void openControlScreen() throws Exception {
        // firmwareVer is static and filled from the drone's reply, so it is cleared to make each
        // test see the value from its own connection.
        PlayInfo.firmwareVer = null;
        drone = new DroneStandIn("V7.7");
        MyApplication.getInstance().initMainSaveFilePath();
        // a phone on the drone's Wi-Fi has a good signal
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-40);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // a phone supplies its own H.264 encoder; this one copies each frame as one sample
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                64 * 48 * 3 / 2, 64 * 48 * 3 / 2, (in, out) -> out.put(in)));
        // The screen opens only after Wi-Fi and the encoder are set, since it uses both from its
        // first start.
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeControlScreen() throws Exception {
        // The screen is torn down before the drone closes, so its links end from the app side;
        // idle(0) then runs any posted work left behind.
        controller.pause().stop().destroy();
        drone.close();
        idle(0);
    }

    /**
     * The control screen opened again with no drone to connect to.
     */
    protected void reopenWithoutDrone() throws Exception {
        // With the drone closed first, the newly opened screen finds nothing to connect to, as the
        // no-connection tests need.
        controller.pause().stop().destroy();
        drone.close();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks due by then;
        // idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper in real time until the condition holds, for five seconds at most.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The drone and the app's socket threads run in real time, so each round sleeps 20 ms on
        // the wall clock and also advances the looper 20 ms so results posted to the main thread
        // get handled; it fails after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * Sends a telemetry frame 5a 5f, length, action, payload, XOR checksum, once the app listens.
     */
    protected void telemetry(int action, int... payload) throws InterruptedException {
        // A frame sent before the app connects would be lost, so it waits for a telemetry client
        // first.
        waitFor("telemetry link", () -> drone.telemetryClientCount() > 0);
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5a;
        frame[1] = 0x5f;
        // The length counts the action byte plus the payload; the whole frame is payload + 5
        // bytes: two header bytes, length, action, payload, checksum.
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) action;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        // The checksum is the XOR of the bytes from the length through the last payload byte; for
        // telemetry(0x0c, 2) that is 0x02 ^ 0x0c ^ 0x02 = 0x0c.
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        drone.sendTelemetry(frame);
        // Gives the app's reader thread time to receive the frame, then idle(0) runs the UI
        // changes it posted.
        Thread.sleep(150);
        idle(0);
    }

    protected ImageView videoView() {
        // The live video ImageView is the first child of the content root.
        return (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void waitForVideo() throws InterruptedException {
        // The first frame counts as shown once the spinner is hidden and the view holds a bitmap.
        waitFor("first frame shown", () -> activity.progressBar1.getVisibility() != View.VISIBLE
                && videoView().getDrawable() instanceof BitmapDrawable);
    }

    /**
     * A control packet built after everything before this call.
     */
    protected byte[] packet() throws InterruptedException {
        // The sleep lets packets built before this call go out and the clear drops them, so the
        // one polled reflects the state after the preceding steps; it fails if none arrives within
        // two seconds.
        Thread.sleep(60);
        drone.controlPackets.clear();
        byte[] packet = drone.controlPackets.poll(2, TimeUnit.SECONDS);
        assertNotNull("no control packet", packet);
        return packet;
    }

    protected int at(int index) throws InterruptedException {
        // Masks to an unsigned value, so a byte stored as -2 reads as 254.
        return packet()[index] & 0xff;
    }

    static void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view; down time and meta state are both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    protected void openPanelAndSayYes() throws InterruptedException {
        // The control button only opens the panel once the link is up, so the first frame is
        // awaited; accepting the confirmation dialog starts the packets.
        waitForVideo();
        activity.controlBtn.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

}
