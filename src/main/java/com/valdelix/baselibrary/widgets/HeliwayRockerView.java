/*
 * Holds two stick values, xv and yv, each clamped to 0..max, set from touch or from outside
 * through setXV and setYV. They are drawn as a small disc inside a translucent circle. Touch maps
 * the finger's position linearly across the view, with Y flipped so the top edge is max. The
 * values are volatile, and refresh uses postInvalidate, so other threads can read and drive them.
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
 * A touch stick. Each axis runs from 0 to its max, Y up being max; released, the stick springs
 * back to max / 2 while centring is on.
 */
public class HeliwayRockerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int maxX = 100;
    private volatile int maxY = 100;
    /**
     * Volatile so that readers on other threads see the latest value of each axis.
     */
    private volatile int xv = 50;
    private volatile int yv = 50;
    private boolean showRocker = true;
    private boolean centre = true;
    private boolean manual = true;

    public HeliwayRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        // Changing the range recentres that axis, and integer halving puts the centre of 101 at
        // 50.
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    public void setXV(int xv) {
        // Clamps into 0..maxX: -5 becomes 0, and 130 with max 100 becomes 100. It does not redraw,
        // so callers follow with refresh.
        this.xv = Math.max(0, Math.min(maxX, xv));
    }

    public void setYV(int yv) {
        this.yv = Math.max(0, Math.min(maxY, yv));
    }

    public void showRocker(boolean show) {
        showRocker = show;
        refresh();
    }

    public void refresh() {
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Whether the stick springs back to the centre when released; turned on, it is at the centre.
     */
    public void setCentre(boolean centre) {
        this.centre = centre;
        if (centre) {
            xv = maxX / 2;
            yv = maxY / 2;
            refresh();
        }
    }

    /**
     * Whether touch moves the stick.
     */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture go elsewhere when touch is off, and it avoids dividing
        // by a zero width or height before layout.
        if (!manual || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With maxX 100 and width 400, a touch at x 100 gives 25; with maxY 100, a touch a
                // quarter of the way down gives 75. Points outside the view are clamped by the
                // setters.
                setXV(Math.round(event.getX() / getWidth() * maxX));
                setYV(Math.round((1 - event.getY() / getHeight()) * maxY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With centring off, the stick stays where it was released.
                if (centre) {
                    xv = maxX / 2;
                    yv = maxY / 2;
                }
                break;
            default:
                // Other actions, such as a second pointer, are consumed without a redraw.
                return true;
        }
        refresh();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius of the largest circle that fits the view.
        float radius = Math.min(cx, cy);
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        if (showRocker) {
            paint.setColor(Color.rgb(46, 160, 67));
            // The inverse of the touch mapping, so the disc sits under the finger.
            float x = (float) xv / maxX * getWidth();
            float y = (1 - (float) yv / maxY) * getHeight();
            canvas.drawCircle(x, y, radius / 3, paint);
        }
    }
}
