package com.brarilor.friend91.utils.interactive;

/**
 * The app's name for the screen-metrics helper of com.draberia.ScaleView.ui: same code, same
 * values.
 */
public class DPIUtil extends com.draberia.ScaleView.ui.DPIUtil {
}
