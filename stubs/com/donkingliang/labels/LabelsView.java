// Stand-in for LabelsView of donkingliang's LabelsView library (not served): a row of text
// labels, some of them selected.
package com.donkingliang.labels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LabelsView extends LinearLayout {

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String label : labels) {
            TextView textView = new TextView(getContext());
            textView.setText(label);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            addView(textView);
        }
    }

    /**
     * Selects the labels at these positions and unselects the rest; positions past the last label
     * select nothing.
     */
    public void setSelects(List<Integer> positions) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(positions.contains(i));
        }
    }
}
