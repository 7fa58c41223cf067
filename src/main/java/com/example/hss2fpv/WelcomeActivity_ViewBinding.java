/*
 * Connects WelcomeActivity's layout to its fields and its click handler, in the form ButterKnife
 * generates. The constructor finds each view by id, casts it into the matching field, and gives
 * the seven clickable views a debouncing listener that forwards to target.onClick, which switches
 * on the view id. It keeps its own references to those seven views so that unbind can detach their
 * listeners. unbind then nulls every bound field and works only once.
 */
package com.example.hss2fpv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.hss2fpv.view.FullScreenVideoView;
import com.valdelix.baselibrary.widgets.CustomButton;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private WelcomeActivity target;

  /**
   * Held only so that unbind can remove each listener, because the target's fields are cleared
   * separately.
   */
  private View buttonAlbumView;
  private View supportBtnView;
  private View learnFlyBtnView;
  private View buttonHelpView;
  private View buttonStartView;
  private View btnFacebookView;
  private View btnCloseView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Searches from the window's decor view, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or has the wrong type, so a mismatched layout fails at bind time, not on first use.
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_album, "field 'buttonAlbum' and method 'onClick'");
    // Finds the view as a plain View first, so the same reference can be kept for its listener as
    // well as cast into the field.
    target.buttonAlbum = Utils.castView(view, R.id.button_album, "field 'buttonAlbum'", CustomButton.class);
    buttonAlbumView = view;
    // DebouncingOnClickListener ignores a click that arrives before it has re-enabled itself on a
    // later main-thread pass, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.support_btn, "field 'supportBtn' and method 'onClick'");
    target.supportBtn = Utils.castView(view, R.id.support_btn, "field 'supportBtn'", CustomButton.class);
    supportBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.learn_fly_btn, "field 'learnFlyBtn' and method 'onClick'");
    target.learnFlyBtn = Utils.castView(view, R.id.learn_fly_btn, "field 'learnFlyBtn'", CustomButton.class);
    learnFlyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_help, "field 'buttonHelp' and method 'onClick'");
    target.buttonHelp = Utils.castView(view, R.id.button_help, "field 'buttonHelp'", CustomButton.class);
    buttonHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start, "field 'buttonStart' and method 'onClick'");
    target.buttonStart = Utils.castView(view, R.id.button_start, "field 'buttonStart'", CustomButton.class);
    buttonStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "field 'btnFacebook' and method 'onClick'");
    target.btnFacebook = Utils.castView(view, R.id.btn_facebook, "field 'btnFacebook'", CustomButton.class);
    btnFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The video view and its container get no listener because they are not in the @OnClick list.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", FullScreenVideoView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClick'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", CustomButton.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutVideo = Utils.findRequiredViewAsType(source, R.id.layout_video, "field 'layoutVideo'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second call reaches this line with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionTv = null;
    target.buttonAlbum = null;
    target.supportBtn = null;
    target.learnFlyBtn = null;
    target.buttonHelp = null;
    target.buttonStart = null;
    target.btnFacebook = null;
    target.videoView = null;
    target.btnClose = null;
    target.layoutVideo = null;

    // Removing the listeners stops these views from holding anonymous listeners that reference the
    // activity.
    buttonAlbumView.setOnClickListener(null);
    buttonAlbumView = null;
    supportBtnView.setOnClickListener(null);
    supportBtnView = null;
    learnFlyBtnView.setOnClickListener(null);
    learnFlyBtnView = null;
    buttonHelpView.setOnClickListener(null);
    buttonHelpView = null;
    buttonStartView.setOnClickListener(null);
    buttonStartView = null;
    btnFacebookView.setOnClickListener(null);
    btnFacebookView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
