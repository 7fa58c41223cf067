/*
 * Tests of the flight panel of ControlActivity and the control packets it sends. A packet is 0x5a
 * 0x55, length 8, 0x02, a flag byte at index 4, six stick and trim bytes at indexes 5 to 10 that
 * rest at 126, and an XOR checksum at 11. The tests press buttons, touch sticks, feed sensor
 * events or draw a path, then read single bytes with at or whole packets with packet; packets flow
 * only after the panel's confirmation dialog is accepted, as openPanelAndSayYes does.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class FlightControlsTest extends ControlHarness {

    @Test
    public void controlPanelAsksFirstAndThenSendsPackets() throws Exception {
        waitForVideo();
        activity.controlBtn.performClick();
        // The sticks show at once, but packets wait for the dialog; 200 ms with an empty queue
        // shows none went out before it.
        assertEquals(View.VISIBLE, activity.rockerLeft.getVisibility());
        Thread.sleep(200);
        assertTrue(drone.controlPackets.isEmpty());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        byte[] p = packet();
        int[] expected = {0x5a, 0x55, 0x08, 0x02, 0, 126, 126, 126, 126, 126, 126};
        int checksum = 0;
        for (int i = 0; i < 11; i++) {
            assertEquals("byte " + i, expected[i], p[i] & 0xff);
            // The checksum covers bytes 2 to 10: 0x08 ^ 0x02 ^ 0 ^ six times 126 = 0x0a, the 126s
            // cancelling in pairs.
            checksum ^= i >= 2 ? expected[i] : 0;
        }
        assertEquals(checksum, p[11] & 0xff);

        // Two clicks bring the dialog back; answering no leaves the sticks hidden and the button's
        // tag false.
        activity.controlBtn.performClick();
        activity.controlBtn.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(View.INVISIBLE, activity.rockerLeft.getVisibility());
        assertEquals(false, activity.controlBtn.getTag());
    }

    @Test
    public void packetsGoOnAfterLeavingTheScreenAndComingBack() throws Exception {
        openPanelAndSayYes();
        // A full pause, stop, restart and resume must leave the packets running with the sticks at
        // rest.
        controller.pause().stop().restart().resume();
        assertEquals(126, at(5));
    }

    @Test
    public void withoutPlaneTheControlButtonSaysSo() throws Exception {
        reopenWithoutDrone();
        // Without a drone link the button shows a toast and no dialog.
        activity.controlBtn.performClick();
        assertEquals("No connection plane!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sticksMoveAndSpringBack() throws Exception {
        openPanelAndSayYes();
        // Pressing the left stick's top-left corner drives byte 5 to 254 and byte 8 to 0; on
        // release both spring back to 126.
        touch(activity.rockerLeft, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(254, at(5));
        assertEquals(0, at(8));
        touch(activity.rockerLeft, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(126, at(5));
        assertEquals(126, at(8));
    }

    @Test
    public void takeOffAndLandingPulseTheirFlags() throws Exception {
        openPanelAndSayYes();
        // Take-off sets flag 1 and disables its button; 1500 ms later the flag clears and the
        // button is enabled again. Landing pulses flag 2 the same way.
        activity.btnFly.performClick();
        assertEquals(1, at(4));
        assertFalse(activity.btnFly.isEnabled());
        idle(1500);
        assertEquals(0, at(4));
        assertTrue(activity.btnFly.isEnabled());
        activity.landBtn.performClick();
        assertEquals(2, at(4));
        idle(1500);
        assertEquals(0, at(4));
    }

    @Test
    public void speedAndStopToggleTheirBitsAndStopSendsAlone() throws Exception {
        openPanelAndSayYes();
        // Speed and stop are toggles, speed 0x08 and stop 0x80, so both on read 0x88 and a second
        // press of each clears them; the third stop press turns stop on again.
        activity.speedBtn.performClick();
        activity.stopBtn.performClick();
        assertEquals(0x88, at(4));
        activity.speedBtn.performClick();
        activity.stopBtn.performClick();
        assertEquals(0, at(4));
        activity.stopBtn.performClick();

        // After another control click and a cleared queue, a stop press alone still sends packets
        // with 0x80, and 1500 ms later they stop coming.
        activity.controlBtn.performClick();
        Thread.sleep(100);
        drone.controlPackets.clear();
        activity.stopBtn.performClick();
        assertEquals(0x80, at(4));
        idle(1500);
        Thread.sleep(100);
        drone.controlPackets.clear();
        assertNull(drone.controlPackets.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void handSwitchSwapsThrottleStickAndMovesSideTrim() throws Exception {
        openPanelAndSayYes();
        // After the hand switch the right stick drives byte 5, so its top-left corner gives 254
        // there while byte 6 stays 126, and the side trim bar moves to the parent's left edge.
        activity.handSwitchBtn.performClick();
        touch(activity.rockerRight, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(254, at(5));
        assertEquals(126, at(6));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.trimSide.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void trimsStepWithTapsOnTheirHalves() throws Exception {
        openPanelAndSayYes();
        activity.btnTrim.performClick();
        assertEquals(View.VISIBLE, activity.trimRight.getVisibility());
        // A tap on the right end of trimRight raises byte 9 from 126 to 128 and a tap on the lower
        // end of trimSide lowers byte 10 to 124, a step of 2 per tap.
        touch(activity.trimRight, MotionEvent.ACTION_UP, activity.trimRight.getWidth() - 1, 1);
        touch(activity.trimSide, MotionEvent.ACTION_UP, 1, activity.trimSide.getHeight() - 1);
        byte[] p = packet();
        assertEquals(128, p[9] & 0xff);
        assertEquals(124, p[10] & 0xff);
    }

    @Test
    public void tiltDrivesTheRightStickWhenThereIsAnAccelerometer() throws Exception {
        openPanelAndSayYes();
        activity.gravityBtn.performClick();
        // Without an accelerometer the gravity button only shows a toast.
        assertEquals("device not support gravity", ShadowToast.getTextOfLatestToast());

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity.gravityBtn.performClick();
        assertEquals(true, activity.gravityBtn.getTag());
        // A tilt of -9.8 and 9.8 on x and y drives bytes 6 and 7 to 254; with gravity on, touching
        // the right stick still gives 254 at byte 7.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{-9.8f, 9.8f, 0}).build());
        byte[] p = packet();
        assertEquals(254, p[6] & 0xff);
        assertEquals(254, p[7] & 0xff);
        touch(activity.rockerRight, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(254, at(7));
        // Turning gravity off recentres bytes 6 and 7 to 126.
        activity.gravityBtn.performClick();
        p = packet();
        assertEquals(126, p[6] & 0xff);
        assertEquals(126, p[7] & 0xff);
        activity.gravityBtn.performClick();
        // Gravity is turned on again before the screen closes, so the empty listener list shows
        // destroy unregisters the sensor.
        reopenWithoutDrone();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void trackPathIsPlayedBackOnTheRightStickBytes() throws Exception {
        openPanelAndSayYes();
        activity.guijiBtn.performClick();
        assertEquals(View.VISIBLE, activity.trackView.getVisibility());
        assertEquals(View.INVISIBLE, activity.rockerRight.getVisibility());
        // an L with equal legs, the first drawn slowly, the second in one fast move
        touch(activity.trackView, MotionEvent.ACTION_DOWN, 10, 100);
        touch(activity.trackView, MotionEvent.ACTION_MOVE, 20, 100);
        touch(activity.trackView, MotionEvent.ACTION_MOVE, 30, 100);
        touch(activity.trackView, MotionEvent.ACTION_MOVE, 40, 100);
        touch(activity.trackView, MotionEvent.ACTION_MOVE, 40, 70);
        touch(activity.trackView, MotionEvent.ACTION_UP, 40, 70);
        // Playback starts with byte 7 at 254 and byte 6 at 126; by 300 ms byte 6 is 254 and byte 7
        // back at 126, byte 6 stays 254 at 500 ms and returns to 126 by 600 ms.
        idle(0);
        assertEquals(126, at(6));
        assertEquals(254, at(7));
        idle(300);
        assertEquals(254, at(6));
        assertEquals(126, at(7));
        idle(200);
        assertEquals(254, at(6));
        idle(100);
        assertEquals(126, at(6));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // The first back press only shows the double-click toast; a second one within two seconds
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.id_doubleClickToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
