/*
 * Provides photo, video recording, picture flip and side-by-side VR for the live video through the
 * shared DrawManager. A photo compresses DrawManager's last shown Bitmap to a JPEG. Recording
 * installs a Recorder as DrawManager's frame listener, which encodes each shown frame on the
 * thread that feeds DrawManager, until recordByGL(false) removes the listener and finishes the
 * MP4. One recording at a time is held in a static field. Flip and VR only toggle DrawManager
 * flags, which its next frames use.
 */
package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.egl.manager.DrawManager;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo, recording, flip and VR view of the live video.
 */
public class FunctionHelper {

    /**
     * Non-null while a recording runs; being static, it is shared by all activities.
     */
    private static Recorder recorder;

    /**
     * Saves the picture shown as a JPEG in SAVE_PATH, then calls onSuccess on the main thread.
     * Without a frame nothing is saved or called.
     */
    public static void photograph(Activity activity, final OnPhotographListener listener) {
        Bitmap frame = DrawManager.getInstance().getLastFrame();
        // Likewise nothing happens before initMainSaveFilePath has set SAVE_PATH.
        if (frame == null || BaseApplication.SAVE_PATH == null) {
            return;
        }
        // The name carries the time down to the millisecond, so photos taken within the same
        // second get different names.
        File file = new File(BaseApplication.SAVE_PATH, "IMG_" + stamp() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95; the Bitmap already has any flip and VR doubling applied.
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            LogUtils.e(e);
            return;
        }
        // Only video screens get the flash.
        if (activity instanceof BaseFilterActivity) {
            ((BaseFilterActivity) activity).onPhotoTaken();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * run starts writing the frames shown into a video file in SAVE_PATH, then onStart (not before
     * a frame has been shown); !run finishes the file, then onStop. Both listeners run on the main
     * thread. No sound track is written.
     */
    public static void recordByGL(Activity activity, boolean run, boolean audio, final OnRecordListener listener) {
        if (run) {
            DrawManager drawManager = DrawManager.getInstance();
            // A start while already recording, or before any frame has been shown, does nothing
            // and onStart is not called.
            if (recorder != null || BaseApplication.SAVE_PATH == null || drawManager.getLastFrame() == null) {
                return;
            }
            try {
                // The size is the single frame's size from DrawManager, not the doubled VR width,
                // because the listener receives the undoubled frame.
                recorder = new Recorder(new File(BaseApplication.SAVE_PATH, "VID_" + stamp() + ".mp4"),
                        drawManager.getWidth(), drawManager.getHeight());
            } catch (IOException | RuntimeException e) {
                LogUtils.e(e);
                return;
            }
            // From here on, each frame DrawManager shows is also passed to recorder.onFrame.
            drawManager.setFrameListener(recorder);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        } else {
            if (recorder == null) {
                return;
            }
            // Detached before finish so no more frames reach the recorder; finish also turns away
            // late frames through its finished flag.
            DrawManager.getInstance().setFrameListener(null);
            // Blocks the caller while the encoder's remaining output is written.
            recorder.finish();
            recorder = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStop();
                }
            });
        }
    }

    /**
     * Turns the picture by 180 degrees, or back.
     */
    public static void switchRev(OnRevListener listener) {
        listener.onStart();
        // Frames drawn after this use the new setting; a running recording also receives turned
        // frames.
        DrawManager.getInstance().setRev(!DrawManager.getInstance().isRev());
        // onEnd is called right away on the caller's thread.
        listener.onEnd();
    }

    /**
     * Shows the picture twice side by side, or once again.
     */
    public static void switchVRMode(Activity activity, OnSwitchVRModeListener listener) {
        boolean vr = !DrawManager.getInstance().isVR();
        DrawManager.getInstance().setVR(vr);
        if (vr) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    private static String stamp() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Encodes NV21 frames to H.264 with the platform encoder and writes them into an MP4 file.
     */
    private static class Recorder implements DrawManager.FrameListener {

        private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final int width;
        private final int height;
        /**
         * Presentation times count microseconds from construction, so the file starts near zero.
         */
        private final long startNanos = System.nanoTime();
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * -1 until the encoder's output format is known and the muxer has started.
         */
        private int track = -1;
        /**
         * Set by finish; onFrame calls after that return at once.
         */
        private boolean finished;

        Recorder(File file, int width, int height) throws IOException {
            this.width = width;
            this.height = height;
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            // Semi-planar YUV420: the full Y plane, then interleaved U,V pairs.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // width × height × 4 bits per second, e.g. 640x480 gives 1,228,800 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is only started later, once the encoder reports its output format.
            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }

        @Override
        public synchronized void onFrame(byte[] yuv, int w, int h) {
            // Frames of another size are skipped, e.g. after the stream's resolution changes;
            // being synchronized with finish, no frame can enter after end of stream.
            if (finished || w != width || h != height) {
                return;
            }
            // Waits up to 10 ms for a free input buffer; if none frees up, the frame is dropped.
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = w * h;
            // NV21 size is w*h luma bytes plus w*h/2 chroma bytes, e.g. 640x480 gives 307200 +
            // 153600 = 460800.
            int length = size * 3 / 2;
            input.put(yuv, 0, size);
            // NV21 keeps V before U, the encoder's semi-planar format U before V
            for (int i = size; i + 1 < length; i += 2) {
                // Example: bytes V0,U0,V1,U1 go in as U0,V0,U1,V1.
                input.put(yuv[i + 1]).put(yuv[i]);
            }
            // Timestamps come from the clock in microseconds, so gaps between frames are kept as
            // they happened.
            codec.queueInputBuffer(index, 0, length, (System.nanoTime() - startNanos) / 1000, 0);
            // A non-blocking drain moves finished output to the muxer after each input.
            drain(false);
        }

        synchronized void finish() {
            finished = true;
            try {
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    // An empty buffer flagged END_OF_STREAM makes the encoder flush; if no input
                    // buffer frees up within 10 ms the flag is never sent and drain ends on its
                    // try limit.
                    codec.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                // The blocking drain writes out all remaining output.
                drain(true);
                codec.stop();
                // muxer.stop is only valid after start, which ran only if a track was added.
                if (track >= 0) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                LogUtils.e(e);
            } finally {
                // Runs even if stop throws, releasing the encoder and the muxer's file.
                codec.release();
                muxer.release();
            }
        }

        private void drain(boolean endOfStream) {
            // tries counts only empty waits, so the end-of-stream drain waits through at most 100
            // × 10 ms = 1 s with no output; buffers received don't count.
            for (int tries = 0; tries < 100; ) {
                // A timeout of 0 polls during recording; finishing waits 10 ms per try.
                int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        return;
                    }
                    tries++;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startMuxer();
                } else if (index >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Codec config buffers are skipped because the muxer takes that data from the
                    // output format; empty buffers are skipped too.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // Starts the muxer on the first real sample if no format-change notice has
                        // done so already.
                        startMuxer();
                        output.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(track, output, info);
                    }
                    // The buffer goes back to the encoder whether it was written or not.
                    codec.releaseOutputBuffer(index, false);
                    // Output flagged end of stream ends the drain.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }

        private void startMuxer() {
            // The track is added and the muxer started only once; later format changes are
            // ignored.
            if (track < 0) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            }
        }
    }
}
