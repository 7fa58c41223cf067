/*
 * An ImageView that is clickable and paints its content description as centred white, shadowed
 * text over its image.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its picture.
 */
public class CustomButton extends ImageView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 times scaledDensity is 12sp, so the label follows the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // Align.CENTER centres on x, and y is the baseline, so adding a third of the text size
            // lowers it to centre the glyphs roughly: a height of 100 with 36px text gives
            // baseline 62.
            canvas.drawText(word.toString(), getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
