package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A vertical trim: a tap on the upper half takes one step up, on the lower half one step down.
 */
public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isPlus(float x, float y) {
        return y < getHeight() / 2f;
    }

    @Override
    protected void drawMarker(Canvas canvas, float fraction, Paint paint) {
        float y = (1 - fraction) * getHeight();
        canvas.drawRect(0, y - 3, getWidth(), y + 3, paint);
    }
}
