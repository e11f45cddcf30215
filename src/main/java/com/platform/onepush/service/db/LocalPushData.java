package com.platform.onepush.service.db;

/**
 * One local push: shown `time` ms after it is added, then again every repeatInterval (calendar
 * unit: 0 once, 4 year, 8 month, 16 day, 32 hour, 64 minute).
 */
public class LocalPushData {
    private String key;
    private String message;
    private long time;
    private int repeatInterval;
    private String soundName;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getRepeatInterval() { return repeatInterval; }
    public void setRepeatInterval(int repeatInterval) { this.repeatInterval = repeatInterval; }
    public String getSoundName() { return soundName; }
    public void setSoundName(String soundName) { this.soundName = soundName; }
}
