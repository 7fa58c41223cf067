/*
 * Binds ImageHelpActivity's back button, pager and arrow images to views in its layout by resource
 * id, checking each view's type. unbind nulls those fields and the stored activity once. Further
 * calls to unbind throw.
 */
package com.example.hss2fpv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.widgets.CustomButton;

public class ImageHelpActivity_ViewBinding implements Unbinder {
  private ImageHelpActivity target;

  @UiThread
  public ImageHelpActivity_ViewBinding(ImageHelpActivity target) {
    // Searches the whole window's decor view, so the activity's layout must already be set, or a
    // lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageHelpActivity_ViewBinding(ImageHelpActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.img_vp, "field 'viewPager'", CustomViewPager.class);
    target.leftIv = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'leftIv'", ImageView.class);
    target.rightIv = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'rightIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageHelpActivity target = this.target;
    // The first unbind clears target, so any later call fails here instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.viewPager = null;
    target.leftIv = null;
    target.rightIv = null;
  }
}
