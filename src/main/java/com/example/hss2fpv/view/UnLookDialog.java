/*
 * Wraps a title-less Dialog around the dialog_unlock layout, with setters for its title text and
 * size, its message and the unlock slider's listener. The three views are looked up once in the
 * constructor, so the layout must contain all three ids for the setters to work.
 */
package com.example.hss2fpv.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.example.hss2fpv.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * A dialog with a title, a message and a slider that must be slid open.
 */
public class UnLookDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    private final SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        titleTv = findViewById(R.id.dialog_title_tv);
        messageTv = findViewById(R.id.dialog_message_tv);
        slideUnLockView = findViewById(R.id.slide_unlock_view);
    }

    public void setTitle(CharSequence title, int textSizeSp) {
        titleTv.setText(title);
        // Size in scaled pixels, so it follows the user's font-scale setting.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public void setMessage(int resId) {
        messageTv.setText(resId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
