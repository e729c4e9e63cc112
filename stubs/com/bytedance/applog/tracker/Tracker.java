/*
 * Stand-in for the ByteDance AppLog SDK's auto-tracking hooks (vendor SDK, no registry serves it).
 * The app calls these from its listeners; this stand-in records nothing.
 */
package com.bytedance.applog.tracker;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public final class Tracker {

    private Tracker() {
    }

    public static void onClick(View view) {
    }

    public static void onClick(android.content.DialogInterface dialog, int which) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public static void onCheckedChanged(CompoundButton button, boolean checked) {
    }

    public static void onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
    }

    public static void onGroupClick(ExpandableListView parent, View v, int group, long id) {
    }

    public static void onFocusChange(View v, boolean hasFocus) {
    }

    public static void onStopTrackingTouch(SeekBar seekBar) {
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }

    public static void onHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setUserVisibleHint(Object fragment, boolean visible) {
    }

    public static void onResume(Object fragment) {
    }

    public static void onPause(Object fragment) {
    }

    public static void onPageStarted(Object client, WebView view, String url, Bitmap favicon) {
    }

    public static void onPageFinished(Object client, WebView view, String url) {
    }
}
