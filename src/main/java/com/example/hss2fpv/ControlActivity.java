/*
 * Runs the drone control screen on top of the live video view. Buttons, two sticks, trims, a track
 * pad, phone tilt, voice commands and hand gestures all write into shared fields and stick views.
 * While sendControl is true, SendControlThread reads them every 20 ms and writes a 12-byte UDP
 * packet. Packets arriving through data() and onCbData start or stop recording, take photos, lower
 * the aircraft level icon, show a status dialog or set alert text. myHandler replays timed steps
 * on the UI thread: resetting one-shot flags, recentring sticks, the gesture countdown and
 * detector restarts. A Timer polls Wi-Fi strength every two seconds.
 */
package com.example.hss2fpv;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.hss2fpv.app.MyApplication;
import com.example.hss2fpv.thread.DetectorHandThread;
import com.example.hss2fpv.utils.AnalysisUtils;
import com.example.hss2fpv.utils.SpeechRecognizerUtils;
import com.example.hss2fpv.utils.VoiceEnum;
import com.example.hss2fpv.view.UnLookDialog;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.GravityUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HeliwayRockerView;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also registers itself as the application's AnalysisListener in onCreate, so decoded packets
 * reach data() below.
 */
public class ControlActivity extends BaseFilterActivity implements View.OnClickListener, AnalysisListener {

    @BindView(R.id.control_btn)
    CustomButton controlBtn;
    @BindView(R.id.button_back)
    CustomButton buttonBack;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.photograph_btn)
    CustomButton photographBtn;
    @BindView(R.id.video_recording_btn)
    CustomButton videoRecordingBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    @BindView(R.id.btn_fly)
    CustomButton btnFly;
    @BindView(R.id.land_btn)
    CustomButton landBtn;
    @BindView(R.id.btn_trim)
    CustomButton btnTrim;
    @BindView(R.id.trim_right)
    TrimView trimRight;
    @BindView(R.id.trim_side)
    VerticalTrimView trimSide;
    @BindView(R.id.rocker_left)
    HeliwayRockerView rockerLeft;
    @BindView(R.id.rocker_right)
    HeliwayRockerView rockerRight;
    @BindView(R.id.hand_switch_btn)
    CustomButton handSwitchBtn;
    @BindView(R.id.speed_btn)
    CustomButton speedBtn;
    @BindView(R.id.gravity_btn)
    CustomButton gravityBtn;
    @BindView(R.id.stop_btn)
    CustomButton stopBtn;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.fly_alert_info_tv)
    TextView flyAlertInfoTv;
    @BindView(R.id.aircraft_iv)
    ImageView aircraftIv;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;
    @BindView(R.id.play_bg_iv)
    ImageView playBgIv;
    @BindView(R.id.wifi_status_iv)
    ImageView wifiStatusIv;
    @BindView(R.id.control_layout)
    LinearLayout controlLayout;
    @BindView(R.id.shengkong)
    CustomButton shengkongBtn;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.shoushi)
    CustomButton shoushiBtn;
    @BindView(R.id.guiji)
    CustomButton guijiBtn;
    @BindView(R.id.track_view)
    TrackView trackView;
    @BindView(R.id.telecontrol_iv)
    ImageView telecontrolIv;
    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;

    /**
     * Loaded on first use from the flyStatus string array and indexed by the status byte in
     * data(); index 6 is read directly, so the array needs at least seven entries.
     */
    private String[] arrayFlyStatus;
    /**
     * Created once and reused for every status update, so repeated status packets change one
     * dialog's text instead of stacking dialogs.
     */
    private AlertDialog calibrationDlg;

    /**
     * Each flag value is 0 or 1 and is shifted into byte 4 of the outgoing packet; mSpeedValue
     * toggles on each tap of the speed button.
     */
    private int mSpeedValue = 0;
    private int mGravityValue = 0;
    /**
     * Set to 1 while the stop flag is active and packed into bit 7 of byte 4; message 2007 clears
     * it.
     */
    private int mStopValue = 0;
    private int m360RollValue = 0;
    /**
     * mToflyValue and mToLandValue are one-shot pulses: a tap or voice command sets them to 1 and
     * a delayed handler message puts them back to 0 after 1.5 s (button) or 1 s (voice).
     */
    private int mToflyValue = 0;
    private int mToLandValue = 0;
    private int oneKeyBack = 0;
    private int mZhidian = 0;
    private int mWutouValue = 0;
    private int mGenshui = 0;
    private int mJiaoZhun = 0;

    public static final int NOTIFY_PHOTO_BUTTON_TOUCH = 2008;

    private GravityUtils gravityUtils;

    /**
     * Chooses the stick layout: true puts the left stick's Y into packet byte 5 and the right
     * stick's Y into byte 6; false swaps them.
     */
    private boolean isHand = true;

    /**
     * Set true when onCbData gets type 5 and false when the Wi-Fi poll finds no usable signal;
     * controlIsShow only offers to start sending when it is true.
     */
    private boolean connectPlane = false;

    /**
     * Gate read by the sender thread on every loop; volatile because the UI thread sets and clears
     * it while that thread is running. The thread can be alive with this false, in which case it
     * writes nothing.
     */
    private volatile boolean sendControl = false;

    private SendControlThread mSendControlThread;

    /**
     * True means voice control is currently off; the voice button flips it to false after starting
     * the recognizer.
     */
    private boolean isVoice = true;

    private SpeechRecognizerUtils speechRecognizerUtils;

    private boolean isTrack = false;


    /**
     * Timestamp of the last accepted photo request, used by photograph() to ignore requests closer
     * than 600 ms apart.
     */
    private long mPhotographLastTime;

    private DetectorHandThread detectorHandThread;

    /**
     * One timer for the whole activity; it is created with the field and cancelled in onDestroy.
     */
    private final Timer wifiTimer = new Timer();

    private static final int NOTIFY_PHOTO = 2012;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_TO_ROCKERVIEW_Y = 3009;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_TO_ROCKERVIEW_Y:
                    // Returns the right stick to its centre, 63, one second after a voice command
                    // pushes it to 0 or 127; in the other hand mode the left stick's Y too.
                    rockerRight.setYV(63);
                    rockerRight.setXV(63);
                    if (!isHand) rockerLeft.setYV(63);
                    rockerRight.refresh();
                    rockerLeft.refresh();
                    break;
                // Posted once by onCbData on the first type-5 callback: it hides the spinner and
                // fades the placeholder background from opaque to clear over one second.
                case 2004:
                    progressBar1.setVisibility(View.GONE);
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(playBgIv, "alpha", 1.0f, 0.0f);
                    animator1.setDuration(1000);
                    animator1.start();
                    break;
                // Sent 500 ms after a successful photo to put the photo icon back.
                case NOTIFY_PHOTO_BUTTON_TOUCH:
                    photographBtn.setImageResource(R.drawable.ic_photo_off);
                    break;
                // Ends the take-off pulse: once the flag returns to 0 the sender thread stops
                // setting bit 0, and the button is usable again.
                case 2005:
                    mToflyValue = 0;
                    btnFly.setImageResource(R.drawable.ic_to_fly_off);
                    ViewUtils.setEnabledByAlpha(btnFly, true);
                    break;
                // Ends the land pulse the same way, clearing bit 1 of byte 4.
                case 2006:
                    mToLandValue = 0;
                    landBtn.setImageResource(R.drawable.ic_to_land_off);
                    ViewUtils.setEnabledByAlpha(landBtn, true);
                    break;
                // Ends the stop pulse. If the control panel is hidden, the sender thread was
                // started only for this pulse, so it is cancelled here; with the panel shown it
                // keeps running.
                case 2007:
                    mStopValue = 0;
                    stopBtn.setImageResource(R.drawable.ic_stop_off);
                    stopBtn.setEnabled(true);
                    stopBtn.setTag(false);
                    if (!(Boolean) controlBtn.getTag()) {
                        if (mSendControlThread != null) {
                            mSendControlThread.cancel();
                            mSendControlThread = null;
                        }
                    }
                    break;
                // Final step of the gesture countdown: it takes the photo through the button's own
                // click path, then re-arms the detector three seconds later.
                case NOTIFY_PHOTO:
                    photographBtn.callOnClick();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // Resets the detector so it can act again and forgets the last two hands it saw;
                // both are set to -1 so a repeat of the old gesture counts as a new one.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                // Each message shows one digit and reposts itself one second later with the next:
                // "3" vibrates and schedules "2", "2" schedules "1", and anything else (normally
                // "1") schedules NOTIFY_PHOTO. A message with no obj starts at "3", so a full
                // countdown takes about three seconds before the photo.
                case NOTIFY_HAND_COUNT_DOWN:
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet countDownAnimation = new AnimationSet(true);
                    //RELATIVE_TO_SELF代表放大是自身的中心点放大，更多类型去Animation中查看
                    ScaleAnimation zoomOut = new ScaleAnimation(18f, 1, 18f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Both animations take 900 ms, finishing before the next digit arrives after
                    // 1000 ms; fill-after keeps the digit invisible in between.
                    zoomOut.setDuration(900);
                    countDownAnimation.addAnimation(zoomOut);
                    AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                    fadeOut.setDuration(900);
                    countDownAnimation.addAnimation(fadeOut);
                    countDownAnimation.setFillAfter(true);
                    String text = "3";
                    if (msg.obj != null) {
                        text = (String) msg.obj;
                    }
                    handCountDownTv.setText(text);
                    handCountDownTv.startAnimation(countDownAnimation);

                    Message m = new Message();
                    m.what = NOTIFY_HAND_COUNT_DOWN;

                    switch (text){
                        case "3":
                            vibrate();
                            m.obj = "2";
                            myHandler.sendMessageDelayed(m, 1000);
                            break;
                        case "2":
                            m.obj = "1";
                            myHandler.sendMessageDelayed(m, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO,1000);
                            break;
                    }
                    break;
                // Starts or stops recording through the button's click handler, so it flips
                // whatever state the button has, then re-arms the detector after three seconds.
                case NOTIFY_HAND_RECORD:
                    videoRecordingBtn.callOnClick();
                    vibrate();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
            }
        }
    };

    /**
     * These codes are compile-time constants, so the switch above can use them although they are
     * declared after it.
     */
    private static final int NOTIFY_HAND_COUNT_DOWN = 180501;
    private static final int NOTIFY_HAND_RECORD = 180502;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the base class already has the setting while it
        // initialises.
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        initView();
        initWifiStatus();
        // From here on, decoded device packets are delivered to data() in this class.
        MyApplication.getInstance().setAnalysisListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tag 5 lets the next level reading in data() set any icon from 4 down, because each
        // branch there only replaces the icon when the stored tag is at least the new level.
        aircraftIv.setTag(5);
        // The sender thread that onStop ended runs again while the control panel is on.
        if ((Boolean) controlBtn.getTag() && mSendControlThread == null) {
            mSendControlThread = new SendControlThread();
            mSendControlThread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is stopped when the screen leaves the foreground; the tag is true only between
        // the record listener's onStart and onStop.
        if ((Boolean) videoRecordingBtn.getTag()) {
            record(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sender thread is ended whenever the activity is stopped; onResume starts a new one
        // only if the control panel is on.
        if (mSendControlThread != null) {
            mSendControlThread.cancel();
            mSendControlThread = null;
        }
    }

    private long mExitTime;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. Example: a press at time 10000 only shows the toast and
        // stores 10000; a press at 11500 (1500 ms later) calls super and leaves; a press at 12500
        // instead would show the toast again.
        if (currentTime - mExitTime > 2000) {
            mExitTime = currentTime;
            showToast(getText(R.string.id_doubleClickToExit).toString());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives every tag that click handlers and the sender thread read as Boolean or int a starting
     * value, because casting a null tag to a primitive throws.
     */
    private void initView() {
        gravityUtils = new GravityUtils(getContext());
        playBgIv.setTag(true);
        controlBtn.setTag(false);
        // Sticks and track pad report 0 to 127, so 63 is the centre used by the voice and reset
        // code; doubled in the packet this gives 0 to 254.
        rockerLeft.setMaxX(127);
        rockerLeft.setMaxY(127);
        rockerRight.setMaxX(127);
        rockerRight.setMaxY(127);
        rockerLeft.showRocker(true);
        rockerRight.showRocker(true);
        trackView.setMaxX(127);
        trackView.setMaxY(127);
        videoRecordingBtn.setTag(false);
        vrBtn.setTag(0);
        speedBtn.setTag(0);
        gravityBtn.setTag(false);
        stopBtn.setTag(false);
        controlBtn.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        photographBtn.setOnClickListener(this);
        videoRecordingBtn.setOnClickListener(this);
        revBtn.setOnClickListener(this);
        vrBtn.setOnClickListener(this);
        btnFly.setOnClickListener(this);
        landBtn.setOnClickListener(this);
        speedBtn.setOnClickListener(this);
        gravityBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        handSwitchBtn.setOnClickListener(this);
        shengkongBtn.setOnClickListener(this);
        guijiBtn.setOnClickListener(this);
        shoushiBtn.setOnClickListener(this);
        btnTrim.setOnClickListener(this);
        // Starts with the panel hidden: sticks invisible, flight buttons dimmed, no sender thread.
        controlIsShow(false);
    }

    /**
     * Vibrates for 200 ms if the device has a vibrator; used at the start of the countdown and on
     * gesture recording.
     */
    public void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onUpdateFrame(byte[] pYuvData, int width, int height) {
        super.onUpdateFrame(pYuvData, width, height);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(pYuvData, width, height);
            detectorHandThread.setRecording((Boolean) videoRecordingBtn.getTag());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_btn:
                // Opens the media browser on the save folder and closes this screen.
                startActivity(MyMediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.photograph_btn:
                photograph();
                break;
            case R.id.video_recording_btn:
                // The tag holds the current recording state, so the request is its opposite; the
                // tag itself changes only when the recorder reports start or stop.
                record(!(boolean) videoRecordingBtn.getTag());
                break;
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(this, new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setImageResource(R.drawable.ic_3d_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setImageResource(R.drawable.ic_3d_off);
                    }
                });
                break;
            case R.id.btn_fly:
                // Take-off pulse: bit 0 is sent as 1 for 1.5 s, then message 2005 clears it and
                // re-enables the button.
                mToflyValue = 1;
                btnFly.setImageResource(R.drawable.ic_to_fly_on);
                ViewUtils.setEnabledByAlpha(btnFly, false);
                myHandler.sendEmptyMessageDelayed(2005, 1500);
                break;
            case R.id.land_btn:
                // Land pulse: bit 1 is sent as 1 for 1.5 s, then message 2006 clears it.
                mToLandValue = 1;
                landBtn.setImageResource(R.drawable.ic_to_land_on);
                ViewUtils.setEnabledByAlpha(landBtn, false);
                myHandler.sendEmptyMessageDelayed(2006, 1500);
                break;
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_trim:
                // Shows or hides both trim bars together; their positions are sent in bytes 9 and
                // 10 whether or not they are visible.
                if (trimRight.getVisibility() == View.INVISIBLE) {
                    trimRight.setVisibility(View.VISIBLE);
                    trimSide.setVisibility(View.VISIBLE);
                    btnTrim.setImageResource(R.drawable.ic_trim_on);
                } else {
                    trimRight.setVisibility(View.INVISIBLE);
                    trimSide.setVisibility(View.INVISIBLE);
                    btnTrim.setImageResource(R.drawable.ic_trim_off);
                }
                break;
            case R.id.hand_switch_btn:
                // The new parameters take the trim bar's current measured size, so its size stays
                // the same; only the side and margins change.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(trimSide.getWidth(), trimSide.getHeight());
                if (isHand) {
                    // trimSide is moved to the bottom-left or bottom-right corner, opposite the
                    // throttle stick chosen by isHand.
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    param.leftMargin = ViewUtils.dp2px(getContext(), 10);
                    handSwitchBtn.setImageResource(R.drawable.ic_hand_switch_2);
                    isHand = false;
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    param.rightMargin = ViewUtils.dp2px(getContext(), 10);
                    handSwitchBtn.setImageResource(R.drawable.ic_hand_switch_1);
                    isHand = true;
                }
                // Both layouts share the 30 dp bottom margin and bottom alignment.
                param.bottomMargin = ViewUtils.dp2px(getContext(), 30);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                trimSide.setLayoutParams(param);
                break;
            case R.id.speed_btn:
                if (mSpeedValue == 1) {
                    mSpeedValue = 0;
                    speedBtn.setImageResource(R.drawable.ic_speed_0);
                } else {
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                }
                break;
            case R.id.gravity_btn:
                // The tag holds whether tilt control is on. If the sensor cannot start, a toast is
                // shown and the tag stays false.
                boolean open = !(boolean) gravityBtn.getTag();
                if (open) {
                    if (!gravityUtils.startGravityControl(rockerRight)) {
                        showToast("device not support gravity");
                    } else {
                        // While tilt control drives the right stick, the stick neither recentres
                        // nor takes touch input; turning it off restores both.
                        rockerRight.setCentre(false);
                        rockerRight.setManual(false);
                        gravityBtn.setTag(open);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_on);
                    }
                } else {
                    gravityUtils.closeGravityControl();
                    rockerRight.setCentre(true);
                    rockerRight.setManual(true);
                    gravityBtn.setTag(open);
                    gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                }
                break;
            case R.id.shengkong:
                if (isVoice) {
                    shengkongBtn.setImageResource(R.drawable.icon_shengkong_on);
                    // The recognizer is built once on the first tap and kept; later taps only
                    // start or suspend it.
                    if (speechRecognizerUtils == null) {
                        try {
                            speechRecognizerUtils = new SpeechRecognizerUtils(getApplicationContext());
                            speechRecognizerUtils.setResultListener(resultListener);
                        } catch (IOException e) {
                            // without its word list voice control stays off
                            e.printStackTrace();
                            shengkongBtn.setImageResource(R.drawable.icon_shengkong_off);
                            break;
                        }
                    }
                    speechRecognizerUtils.start();
                    isVoice = false;
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(getResources().getText(R.string.hint_text));
                } else {
                    shengkongBtn.setImageResource(R.drawable.icon_shengkong_off);
                    hintText.setVisibility(View.GONE);
                    // Turning voice off recentres the right stick in case a voice move was still
                    // held.
                    rockerRight.setXV(63);
                    rockerRight.setYV(63);
                    if (speechRecognizerUtils != null) {
                        speechRecognizerUtils.suspend();
                    }
                    isVoice = true;
                }
                break;
            case R.id.guiji:
                // Track mode replaces the right stick with the track pad; the sender thread
                // switches bytes 6 and 7 to the pad whenever the pad is visible. Tilt control is
                // dimmed while the pad is in use.
                isTrack = !isTrack;
                if (isTrack) {
                    trackView.setVisibility(View.VISIBLE);
                    trimSide.setVisibility(View.INVISIBLE);
                    rockerRight.setVisibility(View.INVISIBLE);

                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                } else {
                    trackView.setVisibility(View.INVISIBLE);
                    // Leaving track mode brings the stick and trim bar back only if the control
                    // panel is on; otherwise they stay hidden.
                    if ((Boolean) controlBtn.getTag()) {
                        trimSide.setVisibility(View.VISIBLE);
                        rockerRight.setVisibility(View.VISIBLE);
                    }

                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                }
                break;
            case R.id.shoushi:
                // Gesture mode starts only after the slide-to-unlock dialog succeeds: that enables
                // video frame output, which feeds onUpdateFrame, then starts a detector thread
                // that posts to myHandler. Tapping again cancels the thread and turns frame output
                // off.
                if (detectorHandThread == null) {
                    final UnLookDialog dialog = new UnLookDialog(getContext());
                    dialog.setTitle(getDetectorHandDialogTitle(),13);
                    dialog.setMessage(R.string.detector_hand_dialog_message);
                    dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            setOutputVideo(true);
                            shoushiBtn.setImageResource(R.drawable.icon_gesture_on);
                            detectorHandThread = new DetectorHandThread(myHandler);
                            detectorHandThread.start();

                        }
                    });
                    dialog.show();
                } else {
                    shoushiBtn.setImageResource(R.drawable.icon_gesture_off);
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    setOutputVideo(false);
                }
                break;
            case R.id.stop_btn:
                // With the control panel hidden, the stop button starts its own sender thread, and
                // message 2007 cancels it again. That tap is always a stop pulse.
                if (!(Boolean) controlBtn.getTag()) {
                    stopBtn.setTag(false);
                    if (mSendControlThread == null) {
                        mSendControlThread = new SendControlThread();
                        mSendControlThread.start();
                    }
                    sendControl = true;
                    stopBtn.setEnabled(false);
                    myHandler.sendEmptyMessageDelayed(2007, 1500);
                }
                // Toggles the stop flag. On the hidden-panel path the tag was just forced to
                // false, so this always yields true and mStopValue 1; with the panel shown, taps
                // alternate 1 and 0.
                boolean stop = !(Boolean) stopBtn.getTag();
                stopBtn.setTag(stop);
                if (stop) {
                    mStopValue = 1;
                    stopBtn.setImageResource(R.drawable.ic_stop_off);
                } else {
                    mStopValue = 0;
                    stopBtn.setImageResource(R.drawable.ic_stop_off);
                }
                break;
            case R.id.control_btn:
                // Local flag, separate from the sendControl field: true when the panel is being
                // turned on.
                boolean sendControl = !(boolean) controlBtn.getTag();
                if (sendControl) {
                    controlBtn.setImageResource(R.drawable.ic_control_on);
                } else {
                    controlBtn.setImageResource(R.drawable.ic_control_off);
                }
                // The tag is updated after controlIsShow, so code run inside controlIsShow still
                // sees the old panel state.
                controlIsShow(sendControl);
                controlBtn.setTag(sendControl);
                break;
        }
    }

    /**
     * Always clears sendControl and both pulse flags first, so no packet goes out until the user
     * confirms. Showing starts the sender thread and, when the aircraft has been seen, asks
     * whether to take control: YES sets sendControl, NO clicks the control button again, which
     * hides the panel. With no aircraft, only a toast is shown and the thread runs without
     * writing.
     */
    private void controlIsShow(boolean showAndSend) {
        sendControl = false;
        mToLandValue = 0;
        mToflyValue = 0;
        if (showAndSend) {
            playBgIv.setBackgroundColor(Color.parseColor("#c9c9ca"));
            rockerLeft.setVisibility(View.VISIBLE);
            rockerRight.setVisibility(View.VISIBLE);

            // Track mode keeps the right stick hidden even when the panel opens.
            if (isTrack) {
                rockerRight.setVisibility(View.INVISIBLE);
            }

            ViewUtils.setEnabledByAlpha(btnFly, true);
            ViewUtils.setEnabledByAlpha(landBtn, true);
            ViewUtils.setEnabledByAlpha(handSwitchBtn, true);
            ViewUtils.setEnabledByAlpha(btnTrim, true);

            if (mSendControlThread == null) {
                mSendControlThread = new SendControlThread();
                mSendControlThread.start();
            }
            if (connectPlane) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                builder.setMessage("Switch to mobile control?");
                builder.setCancelable(false);
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        controlBtn.callOnClick();
                    }
                });
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendControl = true;
                    }
                });
                builder.show();
            } else {
                Toast toast = Toast.makeText(getContext(), "No connection plane!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            playBgIv.setBackgroundResource(R.drawable.img_play_bg);
            rockerLeft.setVisibility(View.INVISIBLE);
            rockerRight.setVisibility(View.INVISIBLE);

            ViewUtils.setEnabledByAlpha(btnFly, false);
            ViewUtils.setEnabledByAlpha(landBtn, false);
            ViewUtils.setEnabledByAlpha(handSwitchBtn, false);
            ViewUtils.setEnabledByAlpha(btnTrim, false);

            // Hiding the panel ends the sender thread, so no packets are written until it is shown
            // again.
            if (mSendControlThread != null) {
                mSendControlThread.cancel();
                mSendControlThread = null;
            }
        }
    }

    @Override
    public void onCbData(int type, byte[] data, int len) {
        super.onCbData(type, data, len);
        // Type 5 marks the aircraft as reachable. The placeholder tag makes the fade-in message
        // post only once per activity.
        if (type == 5) {
            connectPlane = true;
            if ((boolean) playBgIv.getTag()) {
                playBgIv.setTag(false);
                myHandler.sendEmptyMessage(2004);
            }
        }
    }


    @Override
    public void data(int cmd, byte[] rev) {
        switch (cmd) {
            // The first payload byte controls recording: 0x20 stops it if it is running, 0x10
            // starts it if it is not, and any other value or a request matching the current state
            // is ignored.
            case 208:
                byte key = rev[0];
                LogUtils.i("录像 " + key);
                if (key == 0x20 && (boolean) videoRecordingBtn.getTag()) {
                    record(false);
                } else if (key == 0x10 && !(boolean) videoRecordingBtn.getTag()) {
                    record(true);
                }
                break;
            case 209:
                // A photo request from the device goes through the same 600 ms guard as a tap.
                photograph();
                break;
            case 215:
                // Little-endian 16-bit value scaled by 1/100. Example: rev[0] = 0x68 (104), rev[1]
                // = 0x01 gives (1 << 8) + 104 = 360, so dc = 3.60 and the icon can show level 4.
                float dc = (((rev[1] & 0xff) << 8) + (rev[0] & 0xff)) / 100f;
                if (aircraftIv.getTag() == null) {
                    aircraftIv.setTag(6);
                }
                // The tag stores the level now shown. Every branch replaces the icon only with a
                // level no higher than the tag, so the icon can only drop while readings arrive.
                // The tag goes back up only through onResume (5) or loss of Wi-Fi (6). Example:
                // tag 3 and dc 3.62 leaves level 3 in place.
                int tag = (int) aircraftIv.getTag();
                if (dc >= 3.6f) {
                    if (tag >= 4) {
                        aircraftIv.setImageResource(R.drawable.ic_aircraft_4);
                        aircraftIv.setTag(4);
                    }
                } else {
                    if (dc >= 3.48f) {
                        if (tag >= 3) {
                            aircraftIv.setImageResource(R.drawable.ic_aircraft_3);
                            aircraftIv.setTag(3);
                        }
                    } else if (dc >= 3.4f) {
                        if (tag >= 2) {
                            aircraftIv.setImageResource(R.drawable.ic_aircraft_2);
                            aircraftIv.setTag(2);
                        }
                    } else if (dc >= 3.3f) {
                        if (tag >= 2) {
                            aircraftIv.setImageResource(R.drawable.ic_aircraft_1);
                            aircraftIv.setTag(1);
                        }
                    } else if (dc >= 3.22f) {
                        // between 3.22 and 3.3 the current icon is kept
                    } else {
                        if (tag >= 0) {
                            aircraftIv.setImageResource(R.drawable.ic_aircraft_0);
                            aircraftIv.setTag(0);
                        }
                    }
                }

                break;
            case AnalysisUtils.NOTIFY_TYPE_DRONE_STATUS:
                // Signed byte: 0 to 6 picks a message, -1 shows the last message and closes the
                // dialog, and any other value shows the dialog with whatever message it had
                // before.
                int status = rev[0];
                if (arrayFlyStatus == null) {
                    arrayFlyStatus = getResources().getStringArray(R.array.flyStatus);
                }
                if (calibrationDlg == null) {
                    calibrationDlg = new AlertDialog.Builder(getContext()).create();
                }
                if (status >= 0 && status <= 6) {
                    calibrationDlg.setMessage(arrayFlyStatus[status]);
                }

                if (status == -1) {
                    calibrationDlg.setMessage(arrayFlyStatus[6]);
                    calibrationDlg.dismiss();
                } else {
                    calibrationDlg.show();
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_FLY_ALERT:
                String alarm = null;
                try {
                    // Alarm text is decoded as GB2312. With no payload (close alert) or if decoding
                    // fails, alarm stays null and the TextView is cleared.
                    if (rev != null) alarm = new String(rev, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                flyAlertInfoTv.setText(alarm);
                break;
            default:
                break;
        }
    }

    private void photograph() {
        // Requests within 600 ms of the last accepted one are dropped, so a tap and a device photo
        // command arriving together take one photo. On success the shutter sound plays and the
        // icon lights for 500 ms.
        long nowTime = System.currentTimeMillis();
        if (nowTime - mPhotographLastTime > 600) {
            mPhotographLastTime = nowTime;
            FunctionHelper.photograph(ControlActivity.this, new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    photographBtn.setImageResource(R.drawable.ic_photo_on);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO_BUTTON_TOUCH, 500);
                }
            });
        }
    }

    /**
     * The button tag and the enabled state of photo, album and flip buttons change only in the
     * listener callbacks, so they follow what the recorder actually did. Photo, album and flip are
     * dimmed for the whole recording.
     */
    public void record(boolean run) {
        FunctionHelper.recordByGL(ControlActivity.this, run, false, new OnRecordListener() {
            @Override
            public void onStart() {
                videoRecordingBtn.setTag(true);
                ViewUtils.setEnabledByAlpha(photographBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                videoRecordingBtn.setImageResource(R.drawable.anim_reco);
                // The anim_reco drawable set just above must be an AnimationDrawable for this
                // cast; starting it makes the button animate while recording.
                AnimationDrawable drawable = (AnimationDrawable) videoRecordingBtn.getDrawable();
                drawable.start();
            }

            @Override
            public void onStop() {
                videoRecordingBtn.setTag(false);
                ViewUtils.setEnabledByAlpha(photographBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                videoRecordingBtn.setImageResource(R.drawable.ic_reco_off);
            }
        });
    }

    private void initWifiStatus() {
        if (wifiStatusIv != null) {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps the level code from the timer to an icon. Code 5, or any other value, marks the
            // aircraft as unreachable and sets the level tag to 6 so the next reading can set any
            // icon.
            @SuppressLint("HandlerLeak") final Handler wifiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 4:
                            wifiStatusIv.setImageResource(R.drawable.icon_wifi_4);
                            break;
                        case 3:
                            wifiStatusIv.setImageResource(R.drawable.icon_wifi_3);
                            break;
                        case 2:
                            wifiStatusIv.setImageResource(R.drawable.icon_wifi_2);
                            break;
                        case 1:
                            wifiStatusIv.setImageResource(R.drawable.icon_wifi_1);
                            break;
                        default:
                            aircraftIv.setTag(6);
                            wifiStatusIv.setImageResource(R.drawable.icon_wifi_not);
                            connectPlane = false;
                            break;
                    }
                }
            };
            // Polls the signal every 2000 ms, starting after 1000 ms, until onDestroy. The Timer
            // thread posts levels to the handler rather than touching views directly.
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (wifiManager != null) {
                        // 取得已接入的AP所提供的讯号等级修正值
                        int rssi = wifiManager.getConnectionInfo().getRssi();
                        // RSSI buckets in dBm: 0 to -50 gives 4, -51 to -70 gives 3, -71 to -80
                        // gives 2, -81 to -100 gives 1, and anything above 0 or below -100 gives
                        // 5. Example: -60 falls in the second band and sends 3.
                        if (rssi <= 0 && rssi >= -50) {
                            Message msg = new Message();
                            msg.what = 4;
                            wifiHandler.sendMessage(msg);
                        } else if (rssi < -50 && rssi >= -70) {
                            Message msg = new Message();
                            msg.what = 3;
                            wifiHandler.sendMessage(msg);
                        } else if (rssi < -70 && rssi >= -80) {
                            Message msg = new Message();
                            msg.what = 2;
                            wifiHandler.sendMessage(msg);
                        } else if (rssi < -80 && rssi >= -100) {
                            Message msg = new Message();
                            msg.what = 1;
                            wifiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            wifiHandler.sendMessage(msg);
                        }
                    }
                }
            }, 1000, 2000);
        }
    }

    /**
     * Writes one control packet every 20 ms, about 50 per second, while sendControl is true. At
     * most one instance is kept in mSendControlThread, and every start site first checks that
     * field is null.
     */
    private class SendControlThread extends Thread {

        /**
         * Volatile so that cancel(), called on the UI thread, is seen by the loop.
         */
        private volatile boolean isRun = true;

        @Override
        public void run() {
            while (isRun) {
                if (sendControl) {
                    // A new zeroed buffer is built for every packet, so the OR steps below start
                    // from 0 in byte 4.
                    byte sendData[] = new byte[12];
                    sendData[0] = (byte) 0x5A;
                    sendData[1] = (byte) 0x55;
                    sendData[2] = (byte) 0x08;
                    sendData[3] = (byte) 0x02;
                    // Flag byte layout: bit 0 mToflyValue, bit 1 mToLandValue, bit 2 oneKeyBack,
                    // bit 3 mSpeedValue, bit 7 mStopValue; bits 4 to 6 stay 0. Example: take-off
                    // with speed on gives 0x01 | 0x08 = 0x09.
                    sendData[4] |= mToflyValue;
                    sendData[4] |= mToLandValue << 1;
                    sendData[4] |= oneKeyBack << 2;
                    sendData[4] |= mSpeedValue << 3;
                    sendData[4] |= mStopValue << 7;
                    if (isHand) {
                        // Stick values 0 to 127 are doubled, so the centre 63 becomes 126 and the
                        // maximum 127 becomes 254, which is stored as the byte -2 with the same
                        // low eight bits.
                        sendData[5] = (byte) (2 * rockerLeft.getYV());
                    } else {
                        sendData[5] = (byte) (2 * rockerRight.getYV());
                    }

                    // Bytes 6 and 7 come from the track pad whenever it is visible, otherwise from
                    // the sticks according to isHand; byte 8 is always the left stick's X.
                    if (ViewUtils.isVisible(trackView)) {
                        sendData[6] = (byte) (2 * trackView.getYV());
                        sendData[7] = (byte) (2 * trackView.getXV());
                    } else {
                        if (isHand) {
                            sendData[6] = (byte) (2 * rockerRight.getYV());
                        } else {
                            sendData[6] = (byte) (2 * rockerLeft.getYV());
                        }
                        sendData[7] = (byte) (2 * rockerRight.getXV());
                    }

                    sendData[8] = (byte) (2 * rockerLeft.getXV());
                    sendData[9] = (byte) (2 * trimRight.getPosition());
                    sendData[10] = (byte) (2 * trimSide.getPosition());

                    // XOR of bytes 2 to 10, keeping the low eight bits. Sign extension of negative
                    // bytes affects only the high bits, which the cast drops. Example: with all
                    // sticks centred, bytes 5 to 8 are 0x7E and cancel out; with no flags, 0x08 ^
                    // 0x02 = 0x0A is XORed with the two trim bytes.
                    int checksum = sendData[2] ^ sendData[3] ^ sendData[4] ^ sendData[5] ^ sendData[6] ^ sendData[7];
                    checksum = checksum ^ sendData[8] ^ sendData[9] ^ sendData[10];

                    sendData[11] = (byte) checksum;

                    MyApplication.getInstance().writeUDPCmd(sendData);
                    // If cancel() interrupts this sleep the exception is only logged, and the loop
                    // then sees isRun false and exits.
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Clears the run flag and interrupts, so a thread in its 20 ms sleep wakes at once instead
         * of sending one more packet.
         */
        public void cancel() {
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Wi-Fi poll and drops pending handler messages, so delayed resets, countdown
        // steps or detector re-arms do not run after the screen is gone.
        wifiTimer.cancel();
        myHandler.removeCallbacksAndMessages(null);
        gravityUtils.closeGravityControl();

        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }

        if (speechRecognizerUtils != null) {
            speechRecognizerUtils.stop();
            speechRecognizerUtils = null;
        }

    }

    /**
     * Voice results move a stick to an end for one second, then NOTIFY_TO_ROCKERVIEW_Y recentres
     * it. Forward and backward use the stick chosen by isHand; left and right always move the
     * right stick's X.
     */
    SpeechRecognizerUtils.ResultListener resultListener = new SpeechRecognizerUtils.ResultListener() {
        @Override
        public void onResult(VoiceEnum result) {
            LogUtils.d("语音", result);
            switch (result) {
                case FOR_WARD:
                    if (isHand) {
                        // Forward sets Y to the maximum 127 and holds X at the centre 63, so the
                        // packet carries 254 and 126 until the reset.
                        rockerRight.setYV(127);
                        rockerRight.setXV(63);
                        rockerRight.refresh();
                    } else {
                        rockerLeft.setYV(127);
                        rockerLeft.setXV(63);
                        rockerLeft.refresh();
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case BACK_WARD:
                    if(isHand){
                        rockerRight.setYV(0);
                        rockerRight.setXV(63);
                        rockerRight.refresh();
                    }else {
                        rockerLeft.setYV(0);
                        rockerLeft.setXV(63);
                        rockerLeft.refresh();
                    }

                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case LEFT:
                    rockerRight.setXV(0);
                    rockerRight.setYV(63);
                    rockerRight.refresh();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case RIGHT:
                    rockerRight.setXV(127);
                    rockerRight.setYV(63);
                    rockerRight.refresh();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                    break;
                case FLY:
                    // Voice take-off and landing use the same flags and reset messages as the
                    // buttons, but the pulse lasts 1 s instead of 1.5 s.
                    mToflyValue = 1;
                    ViewUtils.setEnabledByAlpha(btnFly, false);
                    btnFly.setImageResource(R.drawable.ic_to_fly_on);
                    myHandler.sendEmptyMessageDelayed(2005, 1000);
                    break;
                case LAND:
                    mToLandValue = 1;
                    ViewUtils.setEnabledByAlpha(landBtn, false);
                    landBtn.setImageResource(R.drawable.ic_to_land_on);
                    myHandler.sendEmptyMessageDelayed(2006, 1000);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the gesture dialog title by replacing the placeholders [BITMAP0] and [BITMAP1], each
     * nine characters long, with inline images. The title string is expected to contain both;
     * otherwise indexOf returns -1 and setSpan gets a negative position.
     */
    public CharSequence getDetectorHandDialogTitle() {
        Bitmap b0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan0 = new ImageSpan(getContext(), b0);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), b1);

        String title = getString(R.string.gusture_dialog_title);

        int index0 = title.indexOf("[BITMAP0]");
        int index1 = title.indexOf("[BITMAP1]");

        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(imageSpan0, index0, index0 + 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(imageSpan1, index1, index1 + 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableTitle;
    }

}
