// Stands in for Umeng's analytics SDK (com.umeng.commonsdk), which no registry here serves: it only logs that it was started.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " device type " + deviceType);
    }
}
