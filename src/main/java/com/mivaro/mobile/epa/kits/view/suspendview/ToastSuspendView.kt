/*
 * Inflates the toast layout and sets the given message on its text view once, at construction; a
 * null msg leaves the text empty.
 */
package com.mivaro.mobile.epa.kits.view.suspendview

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.mivaro.mobile.epa.kits.R

/**
 * 功能：toast view
 *
 */


class ToastSuspendView(context: Context, msg: String?) : LinearLayout(context) {

    init {
        LinearLayout.inflate(context, R.layout.kits_view_count_down_toast, this)
        val tv_toast_content = this.findViewById<TextView>(R.id.tv_toast_content)
        tv_toast_content.text = msg
    }

}
