// Stand-in for Qiniu PLDroidMediaStreaming's StreamingEnv (not served): keeps the context.
package com.pili.pldroid.streaming;

import android.content.Context;

public class StreamingEnv {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }
}
