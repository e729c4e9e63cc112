/* Stand-in for the ByteDance AppLog SDK's on-screen event picker (vendor SDK): shows nothing. */
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {

    public Picker(Application app, InitConfig config) {
    }
}
