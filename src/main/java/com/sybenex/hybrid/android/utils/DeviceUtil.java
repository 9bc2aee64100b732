/*
 * Reads the screen width from the system Resources, so no Context is needed.
 */
package com.sybenex.hybrid.android.utils;

import android.content.res.Resources;

public class DeviceUtil {

    /** The screen's width in pixels. */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
