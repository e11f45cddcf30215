package com.platform.onepush.sdk;

/**
 * Told when OnePushSDK's binding to OnePushService comes up or goes down.
 */
public interface OnePushListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
