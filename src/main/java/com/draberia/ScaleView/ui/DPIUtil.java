/*
 * Stores density and display statically, so widths, heights and dp-to-px need no Context; only
 * px2dip reads the density from a Context instead.
 */
package com.draberia.ScaleView.ui;

import android.content.Context;
import android.view.Display;

/**
 * Screen metrics. The density and the default display are set once at start (WelcomeActivity,
 * MainActivity); com.brarilor.friend91.utils.interactive.DPIUtil is this same helper.
 */
public class DPIUtil {
    /**
     * Zero until setDensity runs, and dip2px then returns 0 for any value.
     */
    private static float density;
    private static Display defaultDisplay;

    public static void setDensity(float d) {
        density = d;
    }

    public static void setDefaultDisplay(Display display) {
        defaultDisplay = display;
    }

    /** Screen width in px. */
    public static int getWidth() {
        // Needs setDefaultDisplay first; defaultDisplay is null before that.
        return defaultDisplay.getWidth();
    }

    /** Screen height in px. */
    public static int getHeight() {
        return defaultDisplay.getHeight();
    }

    /** dp to px at the set density, e.g. 16 at density 3 gives 48. */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to nearest for positive values, e.g. 1.5 at density
        // 1.5 is 2.25, giving 2.
        return (int) (dpValue * density + 0.5f);
    }

    /** px to dp at the context's density, e.g. 200 at density 2 gives 100. */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
