/*
 * Inflates a layout holding a blade image and a pole image, picks small or large drawables from an
 * XML attribute, and spins the blade at a rate set by wind speed. The constructor must inflate
 * before reading attributes, because initAttrs sets images on the views that initUi finds.
 */
package com.fenvivio.dronebuddy.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvivio.dronebuddy.R;

/**
 * <b>This represents a custom view "Wind Widget", {@link WindWidgetView}</b>
 */

public class WindWidgetView extends RelativeLayout {
    // size types
    private static final int SMALL_SIZE = 0;
    private static final int LARGE_SIZE = 1;

    private ImageView mBladeImageView;
    private ImageView mPoleImageView;

    public WindWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUi();
        initAttrs(attrs);
    }

    /**
     * called to initialize Ui variables
     *
     */
    private void initUi() {
        inflate(getContext(), R.layout.view_wind_widget, this);
        mBladeImageView = findViewById(R.id.img_blade);
        mPoleImageView = findViewById(R.id.img_pole);
    }

    /**
     * called to initialize attributes
     *
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {
        // Only the first attribute of the styleable is read; 0 or no value selects the small
        // drawables and any other value the large ones. The TypedArray is recycled after use.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.WindWidgetView, 0, 0);
        int type = typedArray.getInteger(0, SMALL_SIZE);
        if (type == SMALL_SIZE) {
            mBladeImageView.setImageResource(R.drawable.ic_blade_small);
            mPoleImageView.setImageResource(R.drawable.ic_pole_small);
        } else {
            mBladeImageView.setImageResource(R.drawable.ic_blade);
            mPoleImageView.setImageResource(R.drawable.ic_pole);
        }
        typedArray.recycle();
    }

    /**
     * called to initialize animtation
     *
     * @param windSpeed: wind speed
     */
    public void animateWind(final double windSpeed) {
        getWindScale(windSpeed);
        // The rotation starts 500 ms later on the UI thread; startAnimation replaces any animation
        // already on the blade.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setRepeatCount(Animation.INFINITE);
                // One turn takes 50000 / windSpeed ms: speed 20 gives 2500 ms and 40 gives 1250.
                // Speed 0 yields infinity, which the long cast turns into Long.MAX_VALUE.
                rotate.setDuration((long) ((20 / windSpeed) * 2500));
                rotate.setInterpolator(new LinearInterpolator());
                mBladeImageView.startAnimation(rotate);
            }
        }, 500);
    }

    /**
     * Thresholds are checked from highest down, so the first one reached wins: speed 30 fails 32
     * and passes 25, giving 6. Anything below 1, including negatives and NaN, stays 0.
     */
    private int getWindScale(double windSpeed) {
        int scale = 0;
        if (windSpeed >= 73) {
            scale = 12;
        } else if (windSpeed >= 64) {
            scale = 11;
        } else if (windSpeed >= 55) {
            scale = 10;
        } else if (windSpeed >= 47) {
            scale = 9;
        } else if (windSpeed >= 39) {
            scale = 8;
        } else if (windSpeed >= 32) {
            scale = 7;
        } else if (windSpeed >= 25) {
            scale = 6;
        } else if (windSpeed >= 19) {
            scale = 5;
        } else if (windSpeed >= 13) {
            scale = 4;
        } else if (windSpeed >= 8) {
            scale = 3;
        } else if (windSpeed >= 4) {
            scale = 2;
        } else if (windSpeed >= 1) {
            scale = 1;
        }
        return scale;
    }
}
