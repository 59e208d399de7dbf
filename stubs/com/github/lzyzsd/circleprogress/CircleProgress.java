// Stand-in for CircleProgress of lzyzsd's circleprogress library (not served): a progress out of
// a maximum, drawn as a circle filled from the bottom.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int finishedColor = Color.rgb(66, 145, 241);
    private final int unfinishedColor = Color.rgb(204, 204, 204);
    private int progress;
    private final int max = 100;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getFinishedColor() {
        return finishedColor;
    }

    public int getUnfinishedColor() {
        return unfinishedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(unfinishedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.save();
        canvas.clipRect(0, getHeight() - getHeight() * (float) progress / max, getWidth(), getHeight());
        paint.setColor(finishedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.restore();
    }
}
