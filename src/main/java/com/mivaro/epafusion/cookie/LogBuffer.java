/*
 * A SparseArray keyed by log priority. addLog stores under Log.INFO, so each call replaces the
 * previous INFO text, and the buffer holds at most one text per priority.
 */
package com.mivaro.epafusion.cookie;

import android.util.Log;
import android.util.SparseArray;

public class LogBuffer extends SparseArray<String> {

    private String tag;

    public void addLog(String log) {
        putLog(Log.INFO, log);
    }

    public void putLog(int priority, String text) {
        put(priority, text);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
