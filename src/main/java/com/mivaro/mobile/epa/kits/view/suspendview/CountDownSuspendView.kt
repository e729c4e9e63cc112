/*
 * Shows a seconds countdown in an inflated layout and drives it with a Handler bound to the thread
 * that creates the view. The elapsed count mSecondsCount climbs toward the total
 * mRemainderSeconds, and the text shows their difference. Outcomes reach the listener as MSG_END
 * or MSG_CLOSE codes. countStart reads the elapsed count from SuspendViewController.sington, and
 * countSuspend and countStop write it back, so a later countStart resumes where this one paused.
 */
package com.mivaro.mobile.epa.kits.view.suspendview

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mivaro.mobile.epa.kits.R
import com.mivaro.mobile.epa.kits.utils.LogUtils

/**
 * 功能：比价比款 - 悬浮框-倒数秒数view
 *
 */

class CountDownSuspendView(context: Context, listener: ICountDownViewListener) : LinearLayout(context) {

    private val TAG = "CountDownSuspendView"

    /**
     * These are used both as Handler message codes and as codes passed to onUpdate; the handler
     * acts only on MSG_UPDATE and MSG_CLOSE.
     */
    companion object {
        const val MSG_START = 601
        const val MSG_END = 602
        const val MSG_UPDATE = 603
        const val MSG_STOP = 604
        const val MSG_CLOSE = 605
    }

    private var mContext: Context = context

    /**
     * Total seconds given to countStart; set to 0 once the countdown ends.
     */
    private var mRemainderSeconds: Int = 0

    /**
     * Seconds already elapsed; with a total of 10 and 3 elapsed the view shows "7s".
     */
    private var mSecondsCount: Int = 0

    private var mCountDownViewListener: ICountDownViewListener? = listener

    private val mHandler: MyHandler = MyHandler()

    /**
     * While true, a pending MSG_UPDATE returns without rescheduling; start, continue, stop and the
     * close button clear it.
     */
    private var isCountSuspend: Boolean? = false //count是否暂停


    init {
        LinearLayout.inflate(context, R.layout.kits_view_count_down, this)
        // Reports MSG_CLOSE to the listener but leaves any scheduled messages in the handler.
        this.findViewById<RelativeLayout>(R.id.rl_close_btn).setOnClickListener { v ->
            run {
                Tracker.onClick(v)
                isCountSuspend = false
                mCountDownViewListener?.onUpdate(MSG_CLOSE)
            }
        }

    }

    interface ICountDownViewListener {
        fun onUpdate(code: Int)
    }

    fun getBackgroundId(): ImageView {
        var  view= findViewById<ImageView>(R.id.iv_back_ground)
        return view
    }

    /**
     * With count 10 and a stored count of 4, the immediate update shows "6s" and then ticks once
     * per second.
     */
    fun countStart(count: Int) {
        isCountSuspend = false
        mRemainderSeconds = count
        mSecondsCount = SuspendViewController.sington.getCount()
        LogUtils.d(TAG, "mRemainderSeconds: ${mRemainderSeconds}, mSecondsCount: ${mSecondsCount}")
        mHandler.sendEmptyMessage(MSG_UPDATE)
    }

    fun countContinue() {
        isCountSuspend = false
        mHandler.sendEmptyMessage(MSG_UPDATE)
    }

    /**
     * Stores the elapsed count so the next countStart resumes from it.
     */
    fun countSuspend() {
        isCountSuspend = true
        mHandler.removeMessages(MSG_UPDATE)
        SuspendViewController.sington.setCount(mSecondsCount)
    }

    /**
     * Cancels ticks and any delayed close; when isNativeShow is true the stored count is reset to
     * 0, so the next start begins from the full total.
     */
    fun countStop() {
        isCountSuspend = false
        mHandler.removeMessages(MSG_UPDATE)
        mHandler.removeMessages(MSG_CLOSE)
        var isNativeshow = SuspendViewController.sington.isNativeShow
        if (!isNativeshow) {
            SuspendViewController.sington.setCount(mSecondsCount)
        } else {
            SuspendViewController.sington.setCount(0)
        }

    }

    /**
     * Replaces ticking with a single close after the remaining time; 10 total and 4 elapsed give a
     * 6000 ms delay.
     */
    fun countClose() {
        mHandler.removeMessages(MSG_UPDATE)
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE, ((mRemainderSeconds - mSecondsCount) * 1000).toLong())
    }

    /**
     * Inner class so it can read and update the view's counters.
     */
    inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPDATE -> {
                    // When showStatus is false the message is dropped without rescheduling, so
                    // counting halts until countStart or countContinue sends a new update.
                    if (SuspendViewController.sington.showStatus) {
                        findViewById<TextView>(R.id.tv_count_down).text = "${mRemainderSeconds - mSecondsCount}s"

                        // With a total of 2 it shows "2s", "1s", then "0s", and only on that last
                        // pass takes the else branch and ends.
                        var dis = mRemainderSeconds - mSecondsCount
                        if (dis > 0) {
                            if (isCountSuspend == true) {
                                LogUtils.d(TAG, "MSG_UPDATE 111")
                                return
                            }
                            mSecondsCount++
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000)
                        } else {
                            if (isCountSuspend == true) {
                                LogUtils.d(TAG, "MSG_UPDATE 222")
                                return
                            }
                            mRemainderSeconds = 0
                            mCountDownViewListener?.onUpdate(MSG_END)
                            mHandler.removeMessages(MSG_UPDATE)
                        }
                    }
                }
                // Reports MSG_END rather than MSG_CLOSE, so the delayed close looks like a normal
                // finish to the listener.
                MSG_CLOSE -> {
                    mCountDownViewListener?.onUpdate(MSG_END)
                    mHandler.removeMessages(MSG_CLOSE)
                }
            }
        }
    }

}
