package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal trim from 0 to 127, starting at 63: a tap on the left half takes one step down, on
 * the right half one step up.
 */
public class TrimView extends View {

    public static final int MAX = 127;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int position = MAX / 2;

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Whether the tap at (x, y) is on the plus half.
     */
    protected boolean isPlus(float x, float y) {
        return x >= getWidth() / 2f;
    }

    /**
     * Where the position's marker stands, from 0 (minus end) to 1 (plus end).
     */
    protected void drawMarker(Canvas canvas, float fraction, Paint paint) {
        float x = fraction * getWidth();
        canvas.drawRect(x - 3, 0, x + 3, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            position = Math.max(0, Math.min(MAX, position + (isPlus(event.getX(), event.getY()) ? 1 : -1)));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(255, 160, 0));
        drawMarker(canvas, (float) position / MAX, paint);
    }
}
