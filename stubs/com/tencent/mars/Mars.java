// Stand-in for Tencent Mars' entry class: init keeps the context, onCreate starts the stand-in STN
// (com.tencent.mars.stn.StnLogic), onDestroy closes its long link.
package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

import com.tencent.mars.stn.StnLogic;

public class Mars {

    public static Context context;

    public static void init(Context ctx, Handler handler) {
        context = ctx;
    }

    public static void onCreate(boolean isFirstStartup) {
        StnLogic.makesureLongLinkConnected();
    }

    public static void onDestroy() {
        StnLogic.reset();
    }
}
