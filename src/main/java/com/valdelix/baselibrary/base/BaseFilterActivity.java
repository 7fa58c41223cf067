package com.valdelix.baselibrary.base;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fh.lib.VideoClient;
import com.valdelix.baselibrary.egl.manager.DrawManager;
import com.valdelix.baselibrary.utils.CacheFrameHandler;

/**
 * A screen with the drone's live video behind its content. The video client and the telemetry
 * link run while the screen is resumed.
 */
public class BaseFilterActivity extends BaseActivity implements VideoClient.Callback {

    private final CacheFrameHandler cacheFrameHandler = new CacheFrameHandler();
    private VideoClient videoClient;
    private ImageView videoView;
    private volatile boolean outputVideo;
    private boolean showPhotoAnimation = true;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (videoView == null) {
            videoView = new ImageView(this);
            videoView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewGroup) findViewById(android.R.id.content)).addView(videoView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DrawManager.getInstance().setView(videoView);
        if (videoClient == null) {
            videoClient = new VideoClient(BaseApplication.getDeviceIp(), BaseApplication.VIDEO_PORT, this);
        }
        videoClient.start();
        ((BaseApplication) getApplication()).startTcp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoClient.stop();
        ((BaseApplication) getApplication()).stopTcp();
        if (DrawManager.getInstance().getView() == videoView) {
            DrawManager.getInstance().setView(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cacheFrameHandler.release();
        DrawManager.getInstance().release();
    }

    /**
     * Whether onUpdateFrame receives the frames.
     */
    public void setOutputVideo(boolean outputVideo) {
        this.outputVideo = outputVideo;
    }

    /**
     * Whether a photo flashes the video view.
     */
    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    /**
     * Flashes the video view if photo animation is on.
     */
    public void onPhotoTaken() {
        if (showPhotoAnimation && videoView != null) {
            AlphaAnimation flash = new AlphaAnimation(0.2f, 1f);
            flash.setDuration(300);
            videoView.startAnimation(flash);
        }
    }

    @Override
    public void onFrame(byte[] yuv, int width, int height) {
        DrawManager.getInstance().setFrameSize(width, height);
        cacheFrameHandler.addData(yuv);
        if (outputVideo) {
            onUpdateFrame(yuv, width, height);
        }
    }

    /**
     * Each frame, on the video thread, while setOutputVideo(true).
     */
    public void onUpdateFrame(byte[] pYuvData, int width, int height) {
    }

    /**
     * The video SDK's status, on the video thread; type 5: the device is connected.
     */
    @Override
    public void onCbData(int type, byte[] data, int len) {
    }
}
