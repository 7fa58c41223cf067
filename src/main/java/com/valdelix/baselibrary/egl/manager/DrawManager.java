package com.valdelix.baselibrary.egl.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plain stand-in for the GL renderer: turns each NV21 frame into a Bitmap (turned 180 degrees
 * while rev is on, twice side by side while VR is on) and shows it on the video view.
 */
public class DrawManager {

    public interface FrameListener {
        void onFrame(byte[] yuv, int width, int height);
    }

    private static final DrawManager instance = new DrawManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int width;
    private volatile int height;
    private volatile boolean rev;
    private volatile boolean vr;
    private volatile Bitmap lastFrame;
    private volatile ImageView view;
    private volatile FrameListener frameListener;

    public static DrawManager getInstance() {
        return instance;
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public boolean isRev() {
        return rev;
    }

    public void setRev(boolean rev) {
        this.rev = rev;
    }

    public boolean isVR() {
        return vr;
    }

    public void setVR(boolean vr) {
        this.vr = vr;
    }

    /**
     * The picture last shown, or null before the first frame.
     */
    public Bitmap getLastFrame() {
        return lastFrame;
    }

    /**
     * Receives each frame shown, turned like the picture while rev is on (the recorder's hook).
     */
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Forgets the video view and the last picture when the video screen closes.
     */
    public void release() {
        view = null;
        lastFrame = null;
    }

    public void setFrameBufferYUV(byte[] yuv) {
        int w = width;
        int h = height;
        if (yuv == null || w <= 0 || h <= 0 || yuv.length < w * h * 3 / 2) {
            return;
        }
        if (rev) {
            // turned once here, so that the picture and the recorder get the same frame
            yuv = turnNV21(yuv, w, h);
        }
        int[] argb = nv21ToArgb(yuv, w, h);
        int outWidth = w;
        if (vr) {
            outWidth = 2 * w;
            int[] both = new int[outWidth * h];
            for (int y = 0; y < h; y++) {
                System.arraycopy(argb, y * w, both, y * outWidth, w);
                System.arraycopy(argb, y * w, both, y * outWidth + w, w);
            }
            argb = both;
        }
        final Bitmap bitmap = Bitmap.createBitmap(argb, outWidth, h, Bitmap.Config.ARGB_8888);
        lastFrame = bitmap;
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrame(yuv, w, h);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView v = view;
                if (v != null) {
                    v.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * The NV21 frame turned by 180 degrees: the Y plane reversed, and the VU pairs reversed.
     */
    private static byte[] turnNV21(byte[] yuv, int w, int h) {
        int size = w * h;
        byte[] turned = new byte[size * 3 / 2];
        for (int i = 0; i < size; i++) {
            turned[i] = yuv[size - 1 - i];
        }
        for (int i = size; i + 1 < turned.length; i += 2) {
            int pair = turned.length - 2 - (i - size);
            turned[i] = yuv[pair];
            turned[i + 1] = yuv[pair + 1];
        }
        return turned;
    }

    private static int[] nv21ToArgb(byte[] yuv, int w, int h) {
        int[] argb = new int[w * h];
        int frameSize = w * h;
        for (int y = 0; y < h; y++) {
            int uvRow = frameSize + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int luma = yuv[y * w + x] & 0xff;
                int v = (yuv[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (yuv[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(luma + (int) (1.402f * v));
                int g = clamp(luma - (int) (0.344f * u + 0.714f * v));
                int b = clamp(luma + (int) (1.772f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
