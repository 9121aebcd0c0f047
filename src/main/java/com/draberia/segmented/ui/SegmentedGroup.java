/*
 * Reads four look attributes in the constructor and, once children exist, builds for each
 * RadioButton a two-state background and a text colour list. A new tint through setTintColor
 * rebuilds them all.
 */
package com.draberia.segmented.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brarilor.friend91.R;

/**
 * RadioGroup whose RadioButtons are drawn as the segments of one bar: each segment has a border in
 * the tint colour, the outer corners of the first and last segments are rounded, and the checked
 * segment is filled with the tint colour and shows its text in the checked text colour (the others
 * show it in the tint colour). Attributes: corner_radius, border_width, tint_color, checked_text_color.
 */
public class SegmentedGroup extends RadioGroup {
    private float cornerRadius;
    private int borderWidth;
    private int tintColor;
    private int checkedTextColor;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
        // Defaults: 5dp corners and a border of 1dp rounded to whole pixels, e.g. density 1.5
        // gives 2px.
        cornerRadius = a.getDimension(R.styleable.SegmentedGroup_corner_radius, 5 * density);
        borderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_border_width, Math.round(density));
        tintColor = a.getColor(R.styleable.SegmentedGroup_tint_color, 0xFF33B5E5);
        checkedTextColor = a.getColor(R.styleable.SegmentedGroup_checked_text_color, Color.WHITE);
        a.recycle();
    }

    /**
     * Rebuilds every segment at once, since the drawables hold the old colour.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateBackground();
    }

    @Override
    protected void onFinishInflate() {
        // Children from XML exist only now; buttons added later in code get their look only from a
        // later setTintColor.
        super.onFinishInflate();
        updateBackground();
    }

    /** Gives every RadioButton child its segment look. */
    private void updateBackground() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            // Rounding follows child positions, not RadioButton positions: with three buttons only
            // the first gets left corners and the last right ones, and a single child gets all
            // four.
            float left = i == 0 ? cornerRadius : 0;
            float right = i == count - 1 ? cornerRadius : 0;
            // top-left, top-right, bottom-right, bottom-left (x and y of each)
            float[] radii = {left, left, right, right, right, right, left, left};

            StateListDrawable background = new StateListDrawable();
            // The checked state goes first because a StateListDrawable uses the first matching
            // entry, and the empty state set matches everything.
            background.addState(new int[] {android.R.attr.state_checked}, segment(radii, tintColor));
            background.addState(new int[0], segment(radii, Color.TRANSPARENT));

            RadioButton button = (RadioButton) child;
            button.setBackgroundDrawable(background);
            // Removes the radio circle so only the segment shows.
            button.setButtonDrawable(null);
            button.setTextColor(new ColorStateList(
                    new int[][] {{android.R.attr.state_checked}, {}},
                    new int[] {checkedTextColor, tintColor}));
        }
    }

    private GradientDrawable segment(float[] radii, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(fillColor);
        // Both states share the tint border, so only the fill changes on check.
        d.setStroke(borderWidth, tintColor);
        return d;
    }
}
