/* Stand-in for the OneAPM agent's instrumentation wrapper (vendor monitoring SDK): measures nothing and hands the call on. */
package com.blueware.agent.android.instrumentation;

import android.os.AsyncTask;

public final class AsyncTaskInstrumentation {
    private AsyncTaskInstrumentation() {
    }

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
        return task.execute(params);
    }
}
