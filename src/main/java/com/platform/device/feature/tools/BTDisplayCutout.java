package com.platform.device.feature.tools;

import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the view whose window insets tell the cutout.
 */
public class BTDisplayCutout {

    private static View mView;

    public static void init(View view) {
        mView = view;
    }

    /** The cutout the window is given; null when the screen has none or the system hides it. */
    public static DisplayCutout getWindowCutout() {
        if (mView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = mView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /** The screen's own cutout, shown or hidden (before Q only the window's is known). */
    public static DisplayCutout getScreenCutout() {
        if (mView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = mView.getDisplay();
            if (display != null) {
                return display.getCutout();
            }
        }
        return getWindowCutout();
    }
}
