/*
 * Binds ControlActivity's view fields to the views in its layout, and clears them again later. The
 * constructor looks up each view by resource id under a root view and checks its widget type. It
 * then assigns the view to the matching field on the activity. unbind nulls the same fields and
 * drops the activity reference, so the activity no longer holds views after the screen is torn
 * down. Binding must run after the activity's layout is set, and unbind may run only once per
 * binding.
 */
package com.example.hss2fpv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HeliwayRockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;

public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. After that it is null, and unbind uses that null to
   * reject a second call.
   */
  private ControlActivity target;

  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    // Uses the window's decor view as the search root, so ids are found anywhere in the window.
    // The content view must already be set, or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws IllegalStateException when an id is absent under source or its
   * view is not the requested class. The quoted field name is used in that message. So a layout
   * change that drops or retypes one of these views breaks binding for the whole screen, and the
   * layout and these lines must change together.
   */
  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target, View source) {
    this.target = target;

    target.playBgIv = Utils.findRequiredViewAsType(source, R.id.play_bg_iv, "field 'playBgIv'", ImageView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.button_back, "field 'buttonBack'", CustomButton.class);
    target.controlBtn = Utils.findRequiredViewAsType(source, R.id.control_btn, "field 'controlBtn'", CustomButton.class);
    target.photographBtn = Utils.findRequiredViewAsType(source, R.id.photograph_btn, "field 'photographBtn'", CustomButton.class);
    target.videoRecordingBtn = Utils.findRequiredViewAsType(source, R.id.video_recording_btn, "field 'videoRecordingBtn'", CustomButton.class);
    target.speedBtn = Utils.findRequiredViewAsType(source, R.id.speed_btn, "field 'speedBtn'", CustomButton.class);
    target.gravityBtn = Utils.findRequiredViewAsType(source, R.id.gravity_btn, "field 'gravityBtn'", CustomButton.class);
    target.vrBtn = Utils.findRequiredViewAsType(source, R.id.vr_btn, "field 'vrBtn'", CustomButton.class);
    target.albumBtn = Utils.findRequiredViewAsType(source, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    target.revBtn = Utils.findRequiredViewAsType(source, R.id.rev_btn, "field 'revBtn'", CustomButton.class);
    target.wifiStatusIv = Utils.findRequiredViewAsType(source, R.id.wifi_status_iv, "field 'wifiStatusIv'", ImageView.class);
    target.aircraftIv = Utils.findRequiredViewAsType(source, R.id.aircraft_iv, "field 'aircraftIv'", ImageView.class);
    target.telecontrolIv = Utils.findRequiredViewAsType(source, R.id.telecontrol_iv, "field 'telecontrolIv'", ImageView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    target.flyAlertInfoTv = Utils.findRequiredViewAsType(source, R.id.fly_alert_info_tv, "field 'flyAlertInfoTv'", TextView.class);
    target.stopBtn = Utils.findRequiredViewAsType(source, R.id.stop_btn, "field 'stopBtn'", CustomButton.class);
    target.trimRight = Utils.findRequiredViewAsType(source, R.id.trim_right, "field 'trimRight'", TrimView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", HeliwayRockerView.class);
    target.handSwitchBtn = Utils.findRequiredViewAsType(source, R.id.hand_switch_btn, "field 'handSwitchBtn'", CustomButton.class);
    target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", HeliwayRockerView.class);
    target.trimSide = Utils.findRequiredViewAsType(source, R.id.trim_side, "field 'trimSide'", VerticalTrimView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", LinearLayout.class);
    target.btnFly = Utils.findRequiredViewAsType(source, R.id.btn_fly, "field 'btnFly'", CustomButton.class);
    target.landBtn = Utils.findRequiredViewAsType(source, R.id.land_btn, "field 'landBtn'", CustomButton.class);
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    // The resource ids shengkong, shoushi and guiji have no suffix, while their fields end in Btn.
    // Renaming either side must keep this id-to-field pairing.
    target.shengkongBtn = Utils.findRequiredViewAsType(source, R.id.shengkong, "field 'shengkongBtn'", CustomButton.class);
    target.shoushiBtn = Utils.findRequiredViewAsType(source, R.id.shoushi, "field 'shoushiBtn'", CustomButton.class);
    target.guijiBtn = Utils.findRequiredViewAsType(source, R.id.guiji, "field 'guijiBtn'", CustomButton.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.trackView = Utils.findRequiredViewAsType(source, R.id.track_view, "field 'trackView'", TrackView.class);
    target.btnTrim = Utils.findRequiredViewAsType(source, R.id.btn_trim, "field 'btnTrim'", CustomButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the activity into a local before the field is cleared, so the lines below can still
    // reach it.
    ControlActivity target = this.target;
    // Only a second call reaches this, because the first call nulls the field just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, in the same order. Any new binding added above
    // needs a matching line here, or that view stays referenced after unbind.
    target.playBgIv = null;
    target.buttonBack = null;
    target.controlBtn = null;
    target.photographBtn = null;
    target.videoRecordingBtn = null;
    target.speedBtn = null;
    target.gravityBtn = null;
    target.vrBtn = null;
    target.albumBtn = null;
    target.revBtn = null;
    target.wifiStatusIv = null;
    target.aircraftIv = null;
    target.telecontrolIv = null;
    target.topLayout = null;
    target.flyAlertInfoTv = null;
    target.stopBtn = null;
    target.trimRight = null;
    target.bottomLayout = null;
    target.rockerLeft = null;
    target.handSwitchBtn = null;
    target.rockerRight = null;
    target.trimSide = null;
    target.controlLayout = null;
    target.btnFly = null;
    target.landBtn = null;
    target.progressBar1 = null;
    target.shengkongBtn = null;
    target.shoushiBtn = null;
    target.guijiBtn = null;
    target.hintText = null;
    target.handCountDownTv = null;
    target.trackView = null;
    target.btnTrim = null;
  }
}
