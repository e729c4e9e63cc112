/*
 * Stores a plain Context given at construction and returns it unchanged from the overridden a()
 * method.
 */
package com.yanzhenjie.permission.b;

import android.content.Context;

/**
 * <p>适用于<code>Context</code>的源</p>
 *
 */
public final class b_2 extends c_2 {

    private Context context;

    public b_2(Context context) {
        this.context = context;
    }

    @Override
    public final Context a() {
        return context;
    }
}
