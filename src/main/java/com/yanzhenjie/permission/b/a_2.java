/*
 * Stores an Activity given at construction and returns it, as a Context, from the overridden a()
 * method.
 */
package com.yanzhenjie.permission.b;

import android.app.Activity;
import android.content.Context;

/**
 * <p>适用于<code>Activity</code>的源</p>
 *
 */
public final class a_2 extends c_2 {

    private Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Context a() {
        return activity;
    }
}
