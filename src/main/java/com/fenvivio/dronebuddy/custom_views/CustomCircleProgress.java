/*
 * Draws a dashed upper half-oval and, on a canvas turned a quarter turn counterclockwise, a
 * progress arc whose angle follows progress, optionally with a sun bitmap at the arc's end.
 * onMeasure sizes the two rectangles that onDraw uses; setAnimatedProgress shows the icon and
 * animates progress, while hideSunIcon hides it and recolors the outline.
 */
package com.fenvivio.dronebuddy.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.fenvivio.dronebuddy.R;

/**
 * <b>Circular progress view drawing a dashed outer arc, a progress arc and an optional sun icon, {@link CustomCircleProgress}</b>
 */

public class CustomCircleProgress extends CircleProgress {
    // instance variables
    private RectF rectF;
    private Paint progressPaint;

    private RectF outerRectF;
    private Paint outerPaint;

    /**
     * Both paddings are read from dimension resources once, at construction; the progress arc is
     * inset by their sum and the dashed outline by outerPadding alone.
     */
    private final float outerPadding = getResources().getDimension(R.dimen.outer_padding);
    private float innerPadding = getResources().getDimension(R.dimen.inner_padding);
    private boolean showSunIcon = false;

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        rectF = new RectF();
        outerRectF = new RectF();

        progressPaint = new Paint();
        progressPaint.setColor(getFinishedColor());

        outerPaint = new Paint();
        outerPaint.setColor(getUnfinishedColor());
        // Dashes and gaps are 10 px each, and the pattern starts 3 px in.
        outerPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 3));
        outerPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float delta = innerPadding + outerPadding;
        rectF.set(delta, delta, MeasureSpec.getSize(widthMeasureSpec) - delta, MeasureSpec.getSize(heightMeasureSpec) - delta);
        outerRectF.set(outerPadding, outerPadding,
                MeasureSpec.getSize(widthMeasureSpec) - outerPadding, MeasureSpec.getSize(heightMeasureSpec) - outerPadding);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    private void animateProgress(int progress) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(2000);
        valueAnimator.setIntValues(progress);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth();
        float y = getHeight();
        // y1 is the progress share of the view height, and angle is the half-angle of a chord
        // lying y1 in from the edge of a circle of radius delta1. Example: a 200×200 view at
        // progress 25 of 100 gives y1 50, (100 - 50) / 100 = 0.5 and angle 60; progress 0 gives 0
        // and full progress gives 180.
        float y1 = (float) getProgress() / getMax() * y;
        float delta1 = x / 2;
        float angle = (float) (Math.acos((delta1 - y1) / delta1) * 180 / Math.PI);
        canvas.drawArc(outerRectF, -180, 180, false, outerPaint);
        canvas.save();
        canvas.rotate(-90, x / 2, y / 2);
        // progressPaint keeps the default fill style, so with useCenter false the arc is filled as
        // the segment between arc and chord, symmetric about 270 degrees of the rotated canvas.
        canvas.drawArc(rectF, 270 - angle, 2 * angle, false, progressPaint);
        if (showSunIcon) {
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sun);
            image = image.copy(Bitmap.Config.ARGB_8888, true);

            // The icon is centered at the arc's end angle, 270 + angle, on a circle of radius
            // delta1 - outerPadding around the outline's center, so it sits on the dashed outline.
            double radian = Math.toRadians(270 + angle);
            float dx = outerRectF.centerX() - image.getWidth() / 2 + (float) (Math.cos(radian) * (delta1 - outerPadding));
            float dy = outerRectF.centerY() - image.getHeight() / 2 + (float) (Math.sin(radian) * (delta1 - outerPadding));
            canvas.drawBitmap(image, dx, dy, new Paint());
        }
        canvas.restore();
    }

    public void setAnimatedProgress(final int animatedProgress) {
        showSunIcon = true;
        outerPaint.setColor(getUnfinishedColor());
        // Posting defers the animation to the view's message queue; the animator then calls
        // setProgress with each value over 2000 ms.
        post(new Runnable() {
            @Override
            public void run() {
                animateProgress(animatedProgress);
            }
        });
    }

    public void hideSunIcon() {
        showSunIcon = false;
        // Progress is left unchanged; invalidate forces a redraw without the icon.
        outerPaint.setColor(getResources().getColor(R.color.sunsent_color));
        invalidate();
    }
}
