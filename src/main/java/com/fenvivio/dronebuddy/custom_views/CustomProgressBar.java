/*
 * Extends the platform progress bar to draw a value label and a smaller unit label just behind the
 * current progress position, vertically centred, using resource fonts and colors. setCustomText
 * stores both strings; onDraw measures them and places them, pinning them to the right edge when
 * the unit label would overflow.
 */
package com.fenvivio.dronebuddy.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvivio.dronebuddy.R;

/**
 * <b>Progress bar drawing a value text and a unit text at the progress position, {@link CustomProgressBar}</b>
 */

public class CustomProgressBar extends ProgressBar {
    // instance variables
    private String valueText;
    private String unitText;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the strings and does not redraw; both must be non-null before the first draw
     * because onDraw calls length() on them.
     */
    public void setCustomText(String valueText, String unitText) {
        this.valueText = valueText;
        this.unitText = unitText;
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint valuePaint = getTextPaint(R.color.white, R.font.gilroy_semibold, 15);
        Rect valueBounds = new Rect();
        valuePaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);

        Paint unitPaint = getTextPaint(R.color.white_opacity_85, R.font.gilroy_regular, 12);
        Rect unitBounds = new Rect();
        unitPaint.getTextBounds(unitText, 0, unitText.length(), unitBounds);

        float deviceScale = getContext().getResources().getDisplayMetrics().density;
        // The value text starts 42 dp left of the progress position, in the view's own
        // coordinates. Example: progress 50 of 100, width 300 px and density 2 give 150 - 84.
        float x = (float) (getProgress() / (getMax() * 1.0)) * getWidth() - 42 * deviceScale;
        // Subtracting the bounds' centerY, which is negative for text above the baseline, puts the
        // text's visual middle on the view's vertical center.
        float y = (float) (getHeight() / 2.0 - valueBounds.centerY());

        float unitX = x + valueBounds.width() + deviceScale * 5;
        float unitY = (float) (getHeight() / 2.0 - unitBounds.centerY());

        // When the unit label would end past the right edge, both labels are right-aligned with
        // the same 5 dp gap. Example: width 300, a 40 px value, a 20 px unit and density 2 put the
        // value at 230 and the unit at 280.
        if (getWidth() <= unitX + unitBounds.width()) {
            canvas.drawText(valueText, getWidth() - valueBounds.width() - unitBounds.width() - deviceScale * 5, y, valuePaint);
            canvas.drawText(unitText, getWidth() - unitBounds.width(), unitY, unitPaint);
        } else {
            canvas.drawText(valueText, x, y, valuePaint);
            canvas.drawText(unitText, unitX, unitY, unitPaint);
        }
    }

    private Paint getTextPaint(Integer id_color, Integer id_font, Integer textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), id_color));
        paint.setTextSize(sp2px(textSize));
        paint.setTypeface(getCustomTypeface(id_font));
        return paint;
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, so the result rounds to the
     * nearest pixel: 15 at density 2.625 gives 39.875, so 39.
     */
    private int sp2px(float spValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (spValue * scale + 0.5f);
    }

    private Typeface getCustomTypeface(Integer id_font) {
        return Typeface.create(ResourcesCompat.getFont(getContext(), id_font), Typeface.NORMAL);
    }
}
