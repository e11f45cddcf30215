package com.platform.onepush.service;

// The binder interface that OnePushService serves and OnePushSDK calls.
interface IOnePush {
    void addLocalPush(String key, long time, String message, int reapeat, String sound);
    void clearLocalPushByKey(String pushKey);
    void clearAllLocalPush();
    void addRemotePush(String gameName, String platform, String serverid, String pid, String url, String token, String language);
    void setPushLoop(boolean check);
}
