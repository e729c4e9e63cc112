/*
 * A demo screen that loads the native znmhtools library and calls the ZnmhEncryptTools key getters
 * once in onCreate. Tapping the text view masks and shows the keys from ServerKeys. Every touch is
 * passed to Tracker before normal dispatch, and each tap is also reported through Tracker.onClick.
 */
package com.gardetia.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.example.tess.R;
import com.gardetia.device.ServerKeys;
import com.gardetia.znmhutils.encryptkeytools.ZnmhEncryptTools;

public class MainActivity extends Activity {


    static {
        // Runs once, when the class is initialised, so the library is loaded before onCreate.
        System.loadLibrary("znmhtools");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final TextView textview = (TextView)findViewById(R.id.textView1);
        new ZnmhEncryptTools();

        // The returned values are discarded; only the calls themselves take effect.
        ZnmhEncryptTools.getAuthKey();
        ZnmhEncryptTools.getEccryptSeed();
        ZnmhEncryptTools.getNetKey();


        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The keys are read again on each click and shown masked, a star for each character,
                // joined by "||".
                String authKey = ServerKeys.getAuthKey(MainActivity.this);
                String netKey = ServerKeys.getNetKey(MainActivity.this);
                // "(?s)" lets "." also match line breaks, so every character, newlines included,
                // becomes a star.
                textview.setText(authKey.replaceAll("(?s).", "*")+"||"+netKey.replaceAll("(?s).", "*"));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracker sees each event first, and the result of normal dispatch is returned unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
