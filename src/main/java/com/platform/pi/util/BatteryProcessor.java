/*
 * Keeps the latest battery level and temperature. Building an instance registers a receiver for
 * the battery-changed broadcast on the context held by the ContentManager singleton. Each
 * broadcast makes the inner receiver write into the outer instance's fields, and the getters
 * return those fields as text. Updates continue until unregisterReceiver is called.
 */
package com.platform.pi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.platform.pi.manager.ContentManager;

/**
 * Android电池电量状态及温度
 */
public class BatteryProcessor {

    /**
     * Stays -1, so getlevel returns "-1", until the first broadcast arrives; after that it holds
     * the raw EXTRA_LEVEL value, or 0 if the extra is absent.
     */
    private int level = -1;
    /**
     * Holds whole degrees Celsius and is public, so callers may read it directly as well as
     * through getTemp.
     */
    public int temp = 0;
    private String batteryHealth = "";
    BatteryBroadcastReceiver receiver = null;
    private Intent batteryIntent = null;

    //当前系统接受的电量信息
    public BatteryProcessor(){
        receiver = new BatteryBroadcastReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering returns its last intent;
        // unregisterReceiver checks that stored result before unregistering.
        batteryIntent = ContentManager.getInstance().getContext().registerReceiver(receiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public String getTemp() {
        return String.valueOf(temp);
    }

    public String getlevel() {
        return String.valueOf(level);
    }


    /**
     * 解注销电池电量接受广播
     */
    public void unregisterReceiver(){
        if (batteryIntent != null){
            ContentManager.getInstance().getContext().unregisterReceiver(receiver);
        }
        batteryIntent = null;
    }

    /**
     * 接受电池电量变化的广播，获取当前电量值
     */
    class BatteryBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e("BatteryProcessor", "Received null intent");
                return;
            }
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //获取当前电量信息
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The extra is in tenths of a degree Celsius and integer division drops the
                // fraction, so 315 becomes 31.
                temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
            }
            //获取当前电池的健康状况
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // A health code matching none of these cases leaves batteryHealth at its previous
            // value, which starts empty.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    batteryHealth = "未知状况";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    batteryHealth = "状态良好";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    batteryHealth = "电池过热";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    batteryHealth = "电池没有电";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    batteryHealth = "电池电压过高";
                    break;
            }
        }
    }
}
