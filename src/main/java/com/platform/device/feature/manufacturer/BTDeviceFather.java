package com.platform.device.feature.manufacturer;

import android.graphics.Point;
import android.view.DisplayCutout;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;

/**
 * Notch and screen facts from the platform's display cutout (Android P and newer). A maker class
 * overrides a method only where its device needs its own answer.
 */
public abstract class BTDeviceFather {

    /** The screen has a cutout, shown or hidden. */
    public boolean isSupportNotch() {
        return BTDisplayCutout.getScreenCutout() != null;
    }

    /** The window is given no cutout: the system hides the notch, or there is none. */
    public boolean isHideNotch() {
        return BTDisplayCutout.getWindowCutout() == null;
    }

    /** The real size of the display, bars and hidden notch area included. */
    public Point getResolution() {
        Point point = new Point();
        BTDeviceSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /** The safe inset on the notch's side (top in portrait, left or right in landscape); 0 when hidden. */
    public int getNotchHeigth() {
        DisplayCutout cutout = BTDisplayCutout.getWindowCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /** The safe inset opposite the notch (bottom in portrait, the smaller side in landscape). */
    public int getBottomDangerHeigth() {
        DisplayCutout cutout = BTDisplayCutout.getWindowCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(cutout.getSafeInsetBottom(), Math.min(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }
}
