/*
 * A ViewPager subclass that adds nothing to ViewPager; its single constructor, taking a context
 * and attributes, is the one layout inflation calls.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the picture viewer (ImageActivity), whose pages are zoomable image views. ViewPager
 * already asks the page under a horizontal drag whether it can scroll that way
 * (View.canScrollHorizontally) and lets a zoomed picture pan before it turns the page.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
