// Stand-in for CircleProgress of lzyzsd's circleprogress library (not served): a progress out of
// a maximum and its two colours, which the app's subclass draws.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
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
}
