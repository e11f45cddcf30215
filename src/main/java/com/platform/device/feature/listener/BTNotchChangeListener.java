package com.platform.device.feature.listener;

/**
 * Told when the notch becomes hidden or shown (isHide is also true on a screen without a notch).
 */
public interface BTNotchChangeListener {
    void onChange(boolean isHide);
}
