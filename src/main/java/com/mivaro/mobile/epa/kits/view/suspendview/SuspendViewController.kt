/*
 * Shows a draggable countdown ball as a system window through WindowManager, and when the
 * countdown ends shows a centred message window that a handler takes down two seconds later. One
 * instance, reached through the lazily built sington, holds all the state. addView resets that
 * state, builds the ball from the given Context and attaches it. Codes from the ball's listener
 * then drive the end, user-exit and close paths into removeView, closeView and showToastView. The
 * window manager and both sets of layout params are built lazily from mContext and nulled on
 * reset, so the next context rebuilds them. show, reshow and hide start, resume or pause the
 * countdown, while WindowTouchListener drags the window, treats a tiny movement as a click and
 * snaps the ball to the nearer side edge on release.
 */
package com.mivaro.mobile.epa.kits.view.suspendview

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.mivaro.mobile.epa.kits.EpaKitsApplication
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.kits.utils.FunctionUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils

/**
 * 悬浮球界面
 */
class SuspendViewController {

    private val TAG = "SuspendViewController"

    /**
     * Read with !! when the countdown ends and a finish listener is registered, so it has to be
     * assigned before the countdown runs out.
     */
    var suspendViewBean: SuspendViewBean? = null

    var isSNFMPShow: Boolean = false

    var isNativeShow: Boolean = false

    var isH5Show: Boolean = false

    /**
     * True only while the message window is attached; every removal of that window checks it first
     * and clears it, so the same view is not removed twice.
     */
    private var isToastShowView = false

    private var mContext: Context? = null

    private var mWindowManager: WindowManager? = null

    private var wmParams: WindowManager.LayoutParams? = null

    private var toastLayoutParams: WindowManager.LayoutParams? = null

    private var mDisplayMetrics: DisplayMetrics? = null

    private var mCountDownSuspendView: CountDownSuspendView? = null

    private var mToastSuspendView: ToastSuspendView? = null

    private var mSuspendViewExtListener: ISuspendViewListener? = null

    private var mSuspendViewFinishExtListener: ISuspendViewListener? = null

    private var mBackgroundViewListener: IBackgroundViewListener? = null

    private var mLastTouchTimeMillis: Long = 0

    /**
     * Tolerance in pixels on each axis between ACTION_DOWN and ACTION_UP within which a release
     * counts as a click rather than a drag.
     */
    private val DISTANCE: Float = 15f

    /**
     * Status bar height in pixels, subtracted from the raw screen y whenever the ball is placed
     * during a drag or a snap.
     */
    private var mBarHeight: Float = 0f

    /**
     * When false, WindowTouchListener returns false for every event and leaves touches to the view
     * itself.
     */
    private var moveable: Boolean = true

    private var offsetX: Float = 0.toFloat()

    private var offsetY: Float = 0.toFloat()

    /**
     * With gravity TOP or RIGHT, an x of 0 starts the ball flush against the right edge.
     */
    private var initX: Int = 0

    private var initY: Int = 0

    /**
     * Passed through FunctionUtil.dip2px and subtracted from the screen height to give the
     * starting y.
     */
    private var mBottomHeight = 130

    private var downX: Float = 0f

    private var downY: Float = 0f

    /**
     * Reset to 0 when the message window times out or fails to attach.
     */
    private var count: Int? = 0

    companion object {

        /**
         * Values stored in exitStatus; STATUS_EXIT and STATUS_CLOSE equal the ball's user-exit and
         * close codes handled in addView.
         */
        private const val STATUS_INIT = 0
        private const val STATUS_EXIT = 604
        private const val STATUS_CLOSE = 605

        /**
         * Built once, under a lock, on first access; because construction also creates
         * toastHandler, that first access must happen on a thread that has a Looper.
         */
        val sington: SuspendViewController by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SuspendViewController()
        }
    }

    fun getCount(): Int {
        return count!!
    }

    fun setCount(num: Int) {
        count = num
    }

    /**
     * 判断倒计时悬浮球是否存在
     */
    fun isExistence(): Boolean {
        // Stays true from addView until removeView(true), including while hidden, after closeView
        // and after the message window times out, since only a clearing removal nulls the ball.
        return mCountDownSuspendView != null
    }

    fun addView(context: Context) {
        addView(context, null)
    }

    /**
     * 添加倒计时悬浮球
     */
    fun addView(context: Context, listener: ISuspendViewListener?) {
        LogUtils.d(TAG, "addView")
        if (context is Activity && ActivityLifeCycleUtil.isActivityDestory(context)) {
            LogUtils.d(TAG, "activity is destory")
            return
        }
        if (listener != null) {
            mSuspendViewFinishExtListener = listener
        }
        // A toast left by the previous ball is taken down here, so its timeout cannot reset this
        // ball's context, window manager and params.
        toastHandler.removeMessages(TOAST_UPDATE)
        try {
            if (getWindowManager() != null && mToastSuspendView != null && isToastShowView) {
                isToastShowView = false
                getWindowManager()?.removeView(mToastSuspendView)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        mToastSuspendView = null
        toastLayoutParams = null
        // Resets the exit state and nulls the cached window manager and params so the getters
        // rebuild them from the new context.
        exitStatus = STATUS_INIT
        isAllCleared = false
        mContext = context
        mWindowManager = null
        wmParams = null
        mCountDownSuspendView = CountDownSuspendView(mContext!!, object : CountDownSuspendView.ICountDownViewListener {

            override fun onUpdate(code: Int) {
                LogUtils.d(TAG, "onUpdate msg: " + code)
                when (code) {
                    // 倒计时结束
                    602 -> {
                        // When the user has not exited, a non-clearing removal keeps mContext
                        // alive so showToastView can still attach the message window; after a user
                        // exit everything is cleared instead.
                        if (exitStatus != STATUS_EXIT) {
                            if (showStatus) {
                                removeView(false)
                            }
                            msgCallback?.onUpdate(TAG, "time up")
                            showToastView()
                        } else {
                            LogUtils.d(TAG, "user exit")
                            if (showStatus) {
                                removeView(true)
                            }
                        }
                        if (mSuspendViewExtListener != null) {
                            mSuspendViewExtListener?.onFinish(suspendViewBean!!)
                        }
                        if (mSuspendViewFinishExtListener != null) {
                            mSuspendViewFinishExtListener?.onFinish(suspendViewBean!!)
                        }
                    }
                    // 用户退出
                    604 -> {
                        exitStatus = STATUS_EXIT
                        removeView(true)
                    }
                    // 关闭悬浮球
                    605 -> {
                        exitStatus = STATUS_CLOSE
                        closeView()
                    }
                }
            }
        }) ?: return
        // Must run before the first getLayoutParams call below, since wmParams was nulled above
        // and initParams copies initY into the new params.
        initY = DeviceInfoUtil.getScreenHeight(context!!) - FunctionUtil.dip2px(context!!, mBottomHeight.toFloat())
        try {
            getWindowManager()?.addView(mCountDownSuspendView, getLayoutParams())
        } catch (e: Exception) {
            // On a failed attach the context and window objects are dropped, so later calls see a
            // null window manager; the ball instance stays set and showStatus stays false.
            LogUtils.logException(e)
            msgCallback?.onUpdate("addViewException", e.toString())
            mContext = null
            mWindowManager = null
            wmParams = null
            return
        }
        showStatus = true
        // Measures with unspecified specs, so the ball has measured sizes before its first layout
        // pass.
        mCountDownSuspendView?.measure(0, 0)
        if (mBackgroundViewListener != null) {
            mBackgroundViewListener?.onShowBackground(suspendViewBean?.getImageUrl(), mCountDownSuspendView?.getBackgroundId())
        }
        mBarHeight = getStatusBarHeight(context).toFloat()
        mLastTouchTimeMillis = System.currentTimeMillis()
        // Read when the countdown ends; an empty value makes showToastView skip the message window
        // and clear everything.
        toastMsg = suspendViewBean?.getEndMsg()
    }

    private fun showToastView() {
        try {
            LogUtils.d(TAG, "showToastView")
            // && binds tighter than ||, so the message is skipped if everything was cleared while
            // a message window is up and the page is hidden, or if the message is empty, or if
            // there is no context.
            if (isAllCleared == true && isToastShowView && isCurrentActivityHidden == true
                    || TextUtils.isEmpty(toastMsg)
                    || mContext == null) {
                msgCallback?.onUpdate("addToastView", "don't add toastView")
                if (TextUtils.isEmpty(toastMsg)) {
                    // With no message window, no timeout will come to reset state, so the clearing
                    // removal is done here.
                    removeView(true)
                }
                return
            }
            mToastSuspendView = ToastSuspendView(mContext!!, toastMsg!!)
            LogUtils.d(TAG, "addToastView")
            getWindowManager()?.addView(mToastSuspendView, getToastLayoutParams())
        } catch (e: Exception) {
            LogUtils.logException(e)
            msgCallback?.onUpdate("addToastViewException", e.toString())
            mToastSuspendView = null
            mWindowManager = null
            mContext = null
            wmParams = null
            toastLayoutParams = null
            exitStatus = STATUS_INIT
            count = 0
            return
        }
        isToastShowView = true
        toastCount = 0
        // Two seconds later ToastHandler removes the message window and resets the shared state.
        toastHandler.sendEmptyMessageDelayed(TOAST_UPDATE, 2000)
    }

    private fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform's status_bar_height dimension; if the resource is missing, the
        // height stays 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun getDisplayMetrics(): DisplayMetrics? {
        // Cached on first use while a context exists; the reset paths here do not clear it.
        if (mDisplayMetrics == null && mContext != null) {
            mDisplayMetrics = mContext?.resources?.displayMetrics
        }
        return mDisplayMetrics
    }

    private fun getToastLayoutParams(): WindowManager.LayoutParams {
        if (toastLayoutParams == null) {
            // The field is assigned before initToastParams runs, so the getter calls inside it
            // return this object instead of recursing.
            toastLayoutParams = WindowManager.LayoutParams()
            initToastParams()
        }
        return toastLayoutParams!!
    }

    private fun initToastParams() {
        getToastLayoutParams().format = PixelFormat.RGBA_8888
        getToastLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        getToastLayoutParams().gravity = Gravity.CENTER
        getToastLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT
        getToastLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT


    }

    private fun initParams() {
        getLayoutParams().format = PixelFormat.RGBA_8888
        getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        //设置它的初始位置
        getLayoutParams().gravity = Gravity.TOP or Gravity.RIGHT
        //初始化的 x 坐标
        getLayoutParams().x = initX
        //初始化的y 坐标
        getLayoutParams().y = initY
        //设置悬浮窗口的长宽
        getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT
        getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * 获取窗口相关属性
     */
    private fun getLayoutParams(): WindowManager.LayoutParams {
        // Same ordering as the toast params: wmParams must be set before initParams, whose
        // getLayoutParams calls would otherwise recurse.
        if (wmParams == null) {
            wmParams = WindowManager.LayoutParams()
            initParams()
        }
        return wmParams!!
    }

    /**
     * 获取窗口管理者
     */
    private fun getWindowManager(): WindowManager? {
        // Returns null after any reset until addView supplies a new context.
        if (mWindowManager == null && mContext != null) {
            mWindowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return mWindowManager
    }

    /**
     * 更新位置
     */
    private fun updateLocation(v: View, rawX: Float, rawY: Float, isMove: Boolean) {
        if (mContext != null) {
            if (isMove) {
                // Gravity RIGHT measures x from the right edge: on a 1080 px screen with a 120 px
                // ball whose left edge is at 100, x becomes 1080 - 120 - 100 = 860.
                getLayoutParams().x = (getDisplayMetrics()!!.widthPixels - v.width - rawX).toInt()
                getLayoutParams().y = (rawY - mBarHeight).toInt()
            } else {
                // Otherwise the values are used as window coordinates unchanged.
                getLayoutParams().x = rawX.toInt()
                getLayoutParams().y = rawY.toInt()
            }
            getWindowManager()!!.updateViewLayout(v, getLayoutParams())
        }
    }

    /**
     * 放到屏幕左边或者右边
     */
    private fun alignAnimator(v: View, rawX: Float, rawY: Float): ValueAnimator {
        val animator: ValueAnimator
        // Snaps to the nearer edge. On a 1080 px wide screen, rawX 540 goes to 0 and 541 goes to
        // 1080 minus the view width.
        if (rawX <= getDisplayMetrics()!!.widthPixels / 2) {
            animator = ValueAnimator.ofObject(PointEvaluator(), Point(rawX.toInt(), rawY.toInt()), Point(0, rawY.toInt()))
        } else {
            animator = ValueAnimator.ofObject(PointEvaluator(), Point(rawX.toInt(), rawY.toInt()),
                    Point(getDisplayMetrics()!!.widthPixels - v.width, rawY.toInt()))
        }
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val point = animation.animatedValue as Point
                // Each frame goes through updateLocation as a move, so a target left edge of 0
                // becomes a window x of screen width minus view width under the right-anchored
                // gravity.
                updateLocation(v, point.x.toFloat(), point.y.toFloat(), true)

            }
        })
        animator.duration = 160
        return animator
    }

    /**
     * 子view被点击了
     */
    fun onClickChild() {
        // Before addView or after a clearing removal there is no ball, and nothing is done.
        if (mCountDownSuspendView == null) {
            return
        }
        getLayoutParams().alpha = 1.0f
        mLastTouchTimeMillis = System.currentTimeMillis()
        // Throws if the context was cleared while the ball instance stayed set, for example after
        // the message window timed out.
        getWindowManager()!!.updateViewLayout(mCountDownSuspendView, getLayoutParams())
        mCountDownSuspendView?.countSuspend()
    }

    fun setMoveable(moveable: Boolean) {
        this.moveable = moveable
    }

    fun isShowing(): Boolean {
        return if (mCountDownSuspendView != null) {
            // Checks visibility only; a ball detached by closeView keeps its visibility and can
            // still read as showing.
            mCountDownSuspendView?.visibility == View.VISIBLE
        } else false
    }

    fun show(count: Int) {
        LogUtils.d(TAG, "show")
        // Marks the page visible again, which showToastView checks before deciding to skip the
        // message window.
        isCurrentActivityHidden = false
        // The countdown starts even without a context; only the visibility change waits for one.
        mCountDownSuspendView?.countStart(count)
        if (mContext != null) {
            mCountDownSuspendView?.visibility = View.VISIBLE
        }
    }

    fun reshow() {
        LogUtils.d(TAG, "reshow")
        isCurrentActivityHidden = false
        mCountDownSuspendView?.countContinue()
        if (mContext != null) {
            mCountDownSuspendView?.visibility = View.VISIBLE
        }
    }

    fun hide() {
        LogUtils.d(TAG, "hide")
        // A hidden page with everything cleared and a message window up makes showToastView skip
        // adding another.
        isCurrentActivityHidden = true
        mCountDownSuspendView?.countSuspend()
        if (mContext != null) {
            mCountDownSuspendView?.visibility = View.GONE
        }
    }

    fun removeView(isClearData: Boolean) {
        LogUtils.d(TAG, "removeView: " + isClearData)
        // Stops the countdown first, so no end code arrives while the windows are being taken
        // down.
        mCountDownSuspendView?.countStop()
        try {
            if (getWindowManager() != null && mCountDownSuspendView != null && showStatus) {
                LogUtils.d(TAG, "removeView removeSuspend")
                showStatus = false
                getWindowManager()?.removeView(mCountDownSuspendView)
            }
            // Sits in the same try as the ball removal, so an exception there skips this step.
            if (getWindowManager() != null && mToastSuspendView != null && isToastShowView) {
                LogUtils.d(TAG, "removeView removeToast")
                isToastShowView = false
                getWindowManager()?.removeView(mToastSuspendView)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
            msgCallback?.onUpdate("removeViewException", e.toString())
        }
        // A clearing removal drops the ball, context and params and cancels the pending message
        // timeout; otherwise they stay for a following showToastView.
        if (isClearData) {
            isAllCleared = true
            mWindowManager = null
            mContext = null
            wmParams = null
            mCountDownSuspendView = null
            exitStatus = STATUS_INIT
            toastHandler.removeMessages(TOAST_UPDATE)
        }
    }

    fun closeView() {
        LogUtils.d(TAG, "closeView")
        // Detaches the ball only. Context, params and the ball instance stay set, so isExistence()
        // still returns true afterwards.
        mCountDownSuspendView?.countClose()
        try {
            if (getWindowManager() != null && mCountDownSuspendView != null && showStatus) {
                LogUtils.d(TAG, "closeView removeSuspend")
                showStatus = false
                getWindowManager()?.removeView(mCountDownSuspendView)
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
            msgCallback?.onUpdate("closeViewException", e.toString())
        }
    }

    fun setSuspendViewListener(listener: ISuspendViewListener) {
        mSuspendViewExtListener = listener
    }

    fun setBackgroundViewListener(listener: IBackgroundViewListener) {
        mBackgroundViewListener = listener
    }

    /**
     * Set after a successful attach and cleared on removal; both removal paths check it so the
     * ball is never removed twice.
     */
    var showStatus: Boolean = false

    /**
     * 悬浮球手动关闭之后，eas停留在原地，判断页面是否可见
     */
    private var isCurrentActivityHidden: Boolean? = false

    /**
     * 倒计时结束，是否显示Toast
     */
    private var toastMsg: String? = ""

    /**
     * 悬浮球退出状态，是结束倒计时，还是自动退出
     */
    private var exitStatus: Int? = 0

    private var isAllCleared: Boolean? = false

    /**
     * Captured once when the singleton is built.
     */
    private var msgCallback: EpaKitsApplication.MsgCallback? = EpaKitsApplication.getMsgCallback()

    /**
    PointEvaluator to evaluate the point location
     */
    inner class PointEvaluator : TypeEvaluator<Any> {

        override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
            val startPoint = startValue as Point
            val endPoint = endValue as Point
            // Linear interpolation, truncated to whole pixels: from (100, 500) to (0, 500) at
            // fraction 0.5 gives (50, 500).
            val x = startPoint.x + fraction * (endPoint.x - startPoint.x)
            val y = startPoint.y + fraction * (endPoint.y - startPoint.y)
            return Point(x.toInt(), y.toInt())
        }
    }

    inner class WindowTouchListener : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (moveable) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY
                        // Offsets inside the view, so during a move the finger keeps its grip
                        // point and the view's top-left is the raw position minus these.
                        offsetX = event.x
                        offsetY = event.y
                        getLayoutParams().alpha = 1.0f
                        mLastTouchTimeMillis = System.currentTimeMillis()
                        // Throws if the context has been cleared, since getWindowManager then
                        // returns null.
                        getWindowManager()!!.updateViewLayout(v, getLayoutParams())
                    }
                    MotionEvent.ACTION_MOVE -> {
                        mLastTouchTimeMillis = System.currentTimeMillis()
                        updateLocation(v, event.rawX - offsetX, event.rawY - offsetY, true)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Down at (300, 800) and up at (310, 812) differ by 10 and 12, both within
                        // 15, so this is a click; up at (320, 800) differs by 20 and snaps
                        // instead.
                        if (event.rawX >= downX - DISTANCE && event.rawX <= downX + DISTANCE
                                && event.rawY >= downY - DISTANCE && event.rawY <= downY + DISTANCE) {
                            v.performClick()
                        } else {
                            // Passes the view's left edge rather than the finger position, so the
                            // half-screen test in alignAnimator uses where the ball sits.
                            alignAnimator(v, event.rawX - offsetX, event.rawY - offsetY).start()
                        }
                        mLastTouchTimeMillis = System.currentTimeMillis()
                        // The countdown resumes after every release, click or drag.
                        mCountDownSuspendView?.countContinue()
                    }
                }
                // Consumes the whole gesture while moveable, so the view only gets clicks through
                // performClick.
                return true
            }
            return false
        }

    }

    interface IBackgroundViewListener {

        fun onShowBackground(url: String?, iv: ImageView?)
    }


    interface ISuspendViewListener {
        fun onFinish(suspendViewBean: SuspendViewBean)
    }


    /**
     * What value TOAST_UPDATE is the only message code this handler acts on; any other code is
     * only logged.
     */
    private val TOAST_UPDATE = 607
    private val TOAST_DELAY = 608
    private var toastCount = 2
    private var toastHandler = ToastHandler()

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * timeout runs there.
     */
    inner class ToastHandler : Handler() {

        override fun handleMessage(msg: Message) {
            LogUtils.d(TAG, "ToastHandler: " + msg.what)
            when {
                msg.what == TOAST_UPDATE -> {
                    try {
                        if (getWindowManager() != null && mToastSuspendView != null && isToastShowView) {
                            LogUtils.d(TAG, "toastView removed")
                            getWindowManager()?.removeView(mToastSuspendView)
                            isToastShowView = false
                        }
                    } catch (e: Exception) {
                        LogUtils.logException(e)
                        msgCallback?.onUpdate("removeToastViewException", e.toString())
                    }
                    // Clears the context, window manager and params as well, but not
                    // mCountDownSuspendView, so isExistence() stays true until a clearing removal
                    // or the next addView.
                    mToastSuspendView = null
                    mWindowManager = null
                    mContext = null
                    wmParams = null
                    toastLayoutParams = null
                    exitStatus = STATUS_INIT
                    count = 0
                }
            }
        }
    }

}
