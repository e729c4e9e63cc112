/*
 * Application subclass whose onCreate only runs the platform's own setup.
 */
package com.gardetia.media;

import android.app.Application;

public class MyAudioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
