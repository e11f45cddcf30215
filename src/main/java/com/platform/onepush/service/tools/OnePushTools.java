package com.platform.onepush.service.tools;

import android.content.Context;

public class OnePushTools {
    // The app's resource of that name and type, or 0 when there is none.
    public static int getResourceID(Context context, String name, String type)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
