/*
 * Persists the offset between device time and server time in the private common shared
 * preferences, so ServerClock can estimate server time before any server timestamp has been set.
 */
package com.mivaro.mobile.epa.paymentcode.util

import android.content.Context
import com.mivaro.mobile.epa.kits.EpaKitsApplication

object ServerTimeStore {

    private val prefs = EpaKitsApplication.getInstance().getSharedPreferences("common", Context.MODE_PRIVATE)


    private fun putPref(key: String, value: Any?) {
        if (prefs != null) {
            var editor = prefs.edit();
            // Null values and types other than these five are silently skipped, but apply still
            // runs.
            when (value) {
                is String -> {
                    editor.putString(key, value);
                }
                is Boolean -> {
                    editor.putBoolean(key, value);
                }
                is Long -> {
                    editor.putLong(key, value);
                }
                is Int -> {
                    editor.putInt(key, value);
                }
                is Float -> {
                    editor.putFloat(key, value);
                }
            }
            editor.apply();
        }
    }


    fun setDeltaT(time: Long){
        putPref("delta_T", time)
    }

    /**
     * Returns 0 when no offset has been stored, which leaves device time unchanged in
     * ServerClock's fallback.
     */
    fun getDeltaT(): Long = prefs.getLong("delta_T", 0)
}
