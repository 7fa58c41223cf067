/*
 * Runs hand-gesture detection on its own thread, one frame at a time, fed by setYuvInfo. Frames
 * pass through a single slot guarded by the thread's monitor: a new frame replaces one not yet
 * read, and run takes the frame and clears the slot, so only the newest frame is examined. Each
 * detection moves nowHand into lastHand. A match across two consecutive detections sends one
 * handler message and turns action off until setAction(true) turns it back on. cancel ends the
 * loop and wakes a thread that is waiting.
 */
package com.example.hss2fpv.thread;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Runs the gesture SDK on the newest frame while action is on. The same gesture seen in two
 * frames in a row turns action off and sends the handler 180501 (photo gesture; ignored while
 * recording) or 180502 (record gesture).
 */
public class DetectorHandThread extends Thread {

    public static final int NOTIFY_HAND_COUNT_DOWN = 180501;
    public static final int NOTIFY_HAND_RECORD = 180502;

    private final Handler handler;
    private volatile boolean running = true;
    /**
     * Cleared by run after each gesture that fires, so one gesture sends one message until the
     * caller sets it again.
     */
    private volatile boolean action = true;
    private volatile boolean recording;
    /**
     * -1 means no gesture; setting both this and lastHand back to -1 means the next message needs
     * two new matching detections.
     */
    private volatile int nowHand = -1;
    private volatile int lastHand = -1;
    private byte[] yuv;
    private int width;
    private int height;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    public synchronized void setYuvInfo(byte[] yuv, int width, int height) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        // Wakes run if it is waiting for a frame.
        notifyAll();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }

    public void cancel() {
        running = false;
        // Interrupts a wait() in run, which then returns and ends the thread.
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            byte[] frame;
            int w;
            int h;
            synchronized (this) {
                try {
                    // Looping guards against spurious wakeups and stops waiting once cancel clears
                    // running.
                    while (running && yuv == null) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                frame = yuv;
                w = width;
                h = height;
                // Clearing the slot means a frame is never detected twice; frames that arrive
                // during detection overwrite one another.
                yuv = null;
            }
            // Frames taken while action is off are dropped, not queued.
            if (!running || !action) {
                continue;
            }
            lastHand = nowHand;
            nowHand = JNIManage.detectHand(frame, w, h);
            // Example: detections 0 then 0 with recording false send 180501; 0, 0 while recording
            // send nothing and action stays on; 1, 1 (any value other than 0 and -1) send 180502;
            // 0 then 1 send nothing.
            if (nowHand != -1 && nowHand == lastHand && !(nowHand == 0 && recording)) {
                action = false;
                handler.sendEmptyMessage(nowHand == 0 ? NOTIFY_HAND_COUNT_DOWN : NOTIFY_HAND_RECORD);
            }
        }
    }
}
