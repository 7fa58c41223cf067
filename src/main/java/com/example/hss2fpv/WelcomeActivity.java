/*
 * Runs the launch screen: it shows the app and firmware versions, stores a changed remote config,
 * offers a prompt a limited number of times, and routes button taps to the album, control, help
 * and support screens, a web chat or a bundled tutorial video. One main-thread Handler carries all
 * timed work. Message 1 rebuilds the version label every second, message 2 takes a JSON string in
 * obj, and message 3 fires once, a second after start, to show the prompt. onCreate starts
 * messages 1 and 3 and hands the Handler to ConnectionUtils.updateConfig, and onDestroy empties
 * its queue.
 */
package com.example.hss2fpv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.hss2fpv.app.MyApplication;
import com.example.hss2fpv.email.ConfigBean;
import com.example.hss2fpv.email.ConfigSPUtils;
import com.example.hss2fpv.email.ConnectionUtils;
import com.example.hss2fpv.email.LanguageUtils;
import com.example.hss2fpv.view.FullScreenVideoView;
import com.fh.lib.PlayInfo;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity {

    /**
     * Filled in by the generated binding during ButterKnife.bind, so the field is null before that
     * call.
     */
    @BindView(R.id.version_tv)
    TextView versionTv;

    @BindView(R.id.button_album)
    CustomButton buttonAlbum;
    @BindView(R.id.support_btn)
    CustomButton supportBtn;
    @BindView(R.id.learn_fly_btn)
    CustomButton learnFlyBtn;
    @BindView(R.id.button_help)
    CustomButton buttonHelp;
    @BindView(R.id.button_start)
    CustomButton buttonStart;
    @BindView(R.id.btn_facebook)
    CustomButton btnFacebook;

    /**
     * Tutorial player and its container, which learn_fly_btn shows and btn_close hides.
     */
    @BindView(R.id.video_view)
    FullScreenVideoView videoView;
    @BindView(R.id.btn_close)
    CustomButton btnClose;
    @BindView(R.id.layout_video)
    FrameLayout layoutVideo;

    /**
     * Created on the first tutorial tap and reused by every later tap.
     */
    private MediaController mMediaController;
    /**
     * Built with the no-argument Handler on the thread that constructs the activity, the main
     * thread, so every case below may touch views directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (versionTv != null) {
                        // The text is replaced, not appended to, on each tick, so the firmware
                        // line appears once instead of piling up every second.
                        versionTv.setText(String.format("App version: %s", "2.0.0"));
                        //如果检测到固件信息，则在app版本信息下方显示固件版本
                        if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty()) {
                            versionTv.append("\nFirmware version: " + PlayInfo.firmwareVer);
                        }
                    }
                    // Re-posting itself keeps a 1 s loop running until onDestroy, so a firmware
                    // version read after the screen opens shows up within about a second.
                    mHandler.sendEmptyMessageDelayed(1, 1000);//每隔1s更新一次固件版本
                    break;
                case 2:
                    try {
                        // A non-String obj throws ClassCastException, which the catch below
                        // swallows like a parse error.
                        String newJson = (String) msg.obj;
                        String oldJson = ConfigSPUtils.getInstance().getJson();
                        // Gson returns null for an empty string, so empty input changes nothing.
                        // Malformed JSON throws and is ignored, leaving the stored config
                        // untouched.
                        ConfigBean configBean = new Gson().fromJson(newJson, ConfigBean.class);
                        if (configBean != null) {
                            // Only a config that differs from the stored text is written, and each
                            // write resets the stored show count to 0.
                            if (!newJson.equals(oldJson)) {
                                ConfigSPUtils.getInstance().updateJson(newJson);
                                ConfigSPUtils.getInstance().setShowCount(0);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    // index counts how often the prompt has been shown across launches. Stored
                    // values 0, 1 and 2 show it and become 1, 2 and 3. At 3 it never shows again.
                    int index = SPUtils.getInstance(WelcomeActivity.this).getInt("index", 0);
                    // Requires an English locale and no firmware version known at this moment, one
                    // second after onCreate.
                    if (LanguageUtils.isEnglish()
                            && TextUtils.isEmpty(PlayInfo.firmwareVer)
                            && index < 3) {
                        AlertDialog alertDialog = new AlertDialog.Builder(WelcomeActivity.this)
                                .setMessage("EXTEND PRODUCT WARRANTY TO 90 DAYS!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openWeb("https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=http://supportapp.example&urlTitle=APPAS&language=EN&otherParams=%7B");
                                    }
                                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                        // The count rises when the dialog is shown, not when OK is tapped, so
                        // cancelling still uses up one of the three showings.
                        SPUtils.getInstance(WelcomeActivity.this).put("index", index + 1);
                    }
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must run before any code that reads the bound fields.
        ButterKnife.bind(this);
        // Hands mHandler to ConnectionUtils.updateConfig. Case 2 above is the branch that takes a
        // JSON string in obj.
        ConnectionUtils.updateConfig(mHandler);
        // Fills the label at once, and case 1 then keeps re-posting itself every second.
        mHandler.sendEmptyMessage(1);
        // If the screen closes within that second, onDestroy removes the pending prompt.
        mHandler.sendEmptyMessageDelayed(3, 1000);
        // In other locales the button keeps whatever visibility the layout gives it.
        if (LanguageUtils.isJapanese() || LanguageUtils.isEnglish()) {
            btnFacebook.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the version loop and drops a prompt still waiting, so neither outlives the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.btn_facebook, R.id.learn_fly_btn, R.id.btn_close, R.id.button_album, R.id.button_help, R.id.support_btn, R.id.button_start})
    void onClick(View view) {
        // Only the seven ids in @OnClick reach this method, so the default case is never taken for
        // them.
        switch (view.getId()) {
            case R.id.button_album:
                // RxPermissions emits one Boolean that is true only when all five permissions are
                // granted. observeOn moves the result to the main thread, so startActivity and
                // Toast run on the UI thread.
                new RxPermissions(this)
                        .request(Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                LogUtils.i(granted);
                                if (granted) {
                                    // Runs before MyApplication.SAVE_PATH is read on the next
                                    // line.
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.support_btn:
                startActivity(SupportActivity.class);
                break;
            case R.id.button_help:
                startActivity(ImageHelpActivity.class);
                break;
            case R.id.button_start:
                // Asks for the same five permissions as the album button. Only the screen opened
                // after a grant differs.
                new RxPermissions(this)
                        .request(Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(ControlActivity.class);
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.btn_facebook:
                // A Japanese locale opens its link straight away. Other locales must confirm in a
                // dialog before the chat page opens.
                if (LanguageUtils.isJapanese()) {
                    openWeb("https://lin.ee/YOUR_LINE_ID/");
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("You are connecting with our customer support agent.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openWeb("https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=http://supportapp.example&urlTitle=APPAS&language=EN&otherParams=%7B");
                                }
                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
                break;
            case R.id.learn_fly_btn:
                //显示飞行教学视频
                if (mMediaController == null) {
                    mMediaController = new MediaController(getContext());
                    mMediaController.setAnchorView(videoView);
                    mMediaController.setPadding(0, 0, 0, 100);
                    videoView.setMediaController(mMediaController);
                }
                if (layoutVideo.getVisibility() == View.GONE) {
                    layoutVideo.setVisibility(View.VISIBLE);
                }
                // Builds an android.resource URI from the package name and the raw resource id.
                // Setting it on every tap restarts the video from the beginning.
                String uri = "android.resource://" + getPackageName() + "/" + R.raw.fly_teach;

                videoView.setVideoURI(Uri.parse(uri));
                videoView.start();
                break;
            case R.id.btn_close:
                // After stopPlayback, the next tutorial tap calls setVideoURI again, so playback
                // can start anew.
                videoView.stopPlayback();
                layoutVideo.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_VIEW lets the system pick an app that can show the URL.
     */
    private void openWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
