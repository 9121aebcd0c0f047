/*
 * A GridView that reports the full height of all its rows when measured, because it swaps whatever
 * height limit its parent gives for an effectively unbounded AT_MOST one.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that lays out all of its rows instead of scrolling, so it can sit inside a ScrollView
 * (the index grids of FortuneIndex and StartIndexView).
 */
public class SVGridView extends GridView {

    public SVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so the size has 30 bits and MAX_VALUE
        // >> 2 is the largest size that fits; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
