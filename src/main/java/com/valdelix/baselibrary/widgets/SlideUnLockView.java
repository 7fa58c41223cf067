/*
 * A horizontal track with a square thumb whose side is the view's height, moved only by a drag
 * that starts on the thumb. On release or cancel the thumb always returns to x 0. The listener
 * fires only on an UP with the thumb at the far end.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: the thumb, dragged to the end of the track and released there, unlocks;
 * released earlier, it snaps back to the start.
 */
public class SlideUnLockView extends View {

    public interface OnUnLockListener {
        void onSuccess();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnLockListener onUnLockListener;
    private float thumbX;
    private float touchOffset;
    private boolean dragging;

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    private float thumbWidth() {
        return getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // end is the furthest left edge the thumb can take: width 300 and height 60 give 240.
        float end = getWidth() - thumbWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the thumb starts a drag; returning false otherwise means
                // this view gets no further events of that gesture.
                dragging = event.getX() >= thumbX && event.getX() <= thumbX + thumbWidth();
                // The offset keeps the grab point under the finger, so the thumb does not jump to
                // the touch x.
                touchOffset = event.getX() - thumbX;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = Math.max(0, Math.min(end, event.getX() - touchOffset));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // end > 0 rules out a view too narrow for its thumb, where x 0 would already count
                // as the end. It is computed before the reset below clears dragging and thumbX.
                boolean unlocked = dragging && end > 0 && thumbX >= end;
                dragging = false;
                thumbX = 0;
                invalidate();
                // A CANCEL resets the thumb but never unlocks.
                if (unlocked && event.getActionMasked() == MotionEvent.ACTION_UP && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                return true;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(46, 160, 67));
        canvas.drawRect(thumbX, 0, thumbX + thumbWidth(), getHeight(), paint);
    }
}
